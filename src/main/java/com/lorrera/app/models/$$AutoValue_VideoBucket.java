package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.util.List;

import org.joda.time.DateTime;

abstract class $$AutoValue_VideoBucket extends VideoBucket {

  private final String contactId;

  private final List<Video> videos;

  private final VideoGroup group;

  private final DateTime mostRecentActivityDate;

  $$AutoValue_VideoBucket(
      @Nullable String contactId,
      @Nullable List<Video> videos,
      @Nullable VideoGroup group,
      @Nullable DateTime mostRecentActivityDate) {
    this.contactId = contactId;
    this.videos = videos;
    this.group = group;
    this.mostRecentActivityDate = mostRecentActivityDate;
  }

  @Nullable
  @Override
  public String contactId() {
    return contactId;
  }

  @Nullable
  @Override
  public List<Video> videos() {
    return videos;
  }

  @Nullable
  @Override
  public VideoGroup group() {
    return group;
  }

  @Nullable
  @Override
  public DateTime mostRecentActivityDate() {
    return mostRecentActivityDate;
  }

  @Override
  public String toString() {
    return "VideoBucket{"
        + "contactId=" + contactId
        + ", videos=" + videos
        + ", group=" + group
        + ", mostRecentActivityDate=" + mostRecentActivityDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoBucket) {
      VideoBucket that = (VideoBucket) o;
      return ((this.contactId == null) ? (that.contactId() == null) : this.contactId.equals(that.contactId()))
           && ((this.videos == null) ? (that.videos() == null) : this.videos.equals(that.videos()))
           && ((this.group == null) ? (that.group() == null) : this.group.equals(that.group()))
           && ((this.mostRecentActivityDate == null) ? (that.mostRecentActivityDate() == null) : this.mostRecentActivityDate.equals(that.mostRecentActivityDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (contactId == null) ? 0 : this.contactId.hashCode();
    h *= 1000003;
    h ^= (videos == null) ? 0 : this.videos.hashCode();
    h *= 1000003;
    h ^= (group == null) ? 0 : this.group.hashCode();
    h *= 1000003;
    h ^= (mostRecentActivityDate == null) ? 0 : this.mostRecentActivityDate.hashCode();
    return h;
  }

  static final class Builder implements VideoBucket.Builder {
    private String contactId;
    private List<Video> videos;
    private VideoGroup group;
    private DateTime mostRecentActivityDate;
    Builder() {
    }
    @Override
    public VideoBucket.Builder contactId(@Nullable String contactId) {
      this.contactId = contactId;
      return this;
    }
    @Override
    public VideoBucket.Builder videos(@Nullable List<Video> videos) {
      this.videos = videos;
      return this;
    }
    @Override
    public VideoBucket.Builder group(@Nullable VideoGroup group) {
      this.group = group;
      return this;
    }
    @Override
    public VideoBucket.Builder mostRecentActivityDate(@Nullable DateTime mostRecentActivityDate) {
      this.mostRecentActivityDate = mostRecentActivityDate;
      return this;
    }
    @Override
    public VideoBucket build() {
      return new AutoValue_VideoBucket(
          this.contactId,
          this.videos,
          this.group,
          this.mostRecentActivityDate);
    }
  }

}
