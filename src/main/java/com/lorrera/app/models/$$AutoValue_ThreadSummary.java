package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.util.List;

import org.joda.time.DateTime;

abstract class $$AutoValue_ThreadSummary extends ThreadSummary {

  private final String contactId;

  private final VideoGroup group;

  private final List<String> unwatchedVideoIds;

  private final Video oldestUnwatchedVideo;

  private final Video mostRecentVideo;

  private final DateTime mostRecentActivityDate;

  $$AutoValue_ThreadSummary(
      @Nullable String contactId,
      @Nullable VideoGroup group,
      @Nullable List<String> unwatchedVideoIds,
      @Nullable Video oldestUnwatchedVideo,
      @Nullable Video mostRecentVideo,
      @Nullable DateTime mostRecentActivityDate) {
    this.contactId = contactId;
    this.group = group;
    this.unwatchedVideoIds = unwatchedVideoIds;
    this.oldestUnwatchedVideo = oldestUnwatchedVideo;
    this.mostRecentVideo = mostRecentVideo;
    this.mostRecentActivityDate = mostRecentActivityDate;
  }

  @Nullable
  @Override
  public String contactId() {
    return contactId;
  }

  @Nullable
  @Override
  public VideoGroup group() {
    return group;
  }

  @Nullable
  @Override
  public List<String> unwatchedVideoIds() {
    return unwatchedVideoIds;
  }

  @Nullable
  @Override
  public Video oldestUnwatchedVideo() {
    return oldestUnwatchedVideo;
  }

  @Nullable
  @Override
  public Video mostRecentVideo() {
    return mostRecentVideo;
  }

  @Nullable
  @Override
  public DateTime mostRecentActivityDate() {
    return mostRecentActivityDate;
  }

  @Override
  public String toString() {
    return "ThreadSummary{"
        + "contactId=" + contactId
        + ", group=" + group
        + ", unwatchedVideoIds=" + unwatchedVideoIds
        + ", oldestUnwatchedVideo=" + oldestUnwatchedVideo
        + ", mostRecentVideo=" + mostRecentVideo
        + ", mostRecentActivityDate=" + mostRecentActivityDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ThreadSummary) {
      ThreadSummary that = (ThreadSummary) o;
      return ((this.contactId == null) ? (that.contactId() == null) : this.contactId.equals(that.contactId()))
           && ((this.group == null) ? (that.group() == null) : this.group.equals(that.group()))
           && ((this.unwatchedVideoIds == null) ? (that.unwatchedVideoIds() == null) : this.unwatchedVideoIds.equals(that.unwatchedVideoIds()))
           && ((this.oldestUnwatchedVideo == null) ? (that.oldestUnwatchedVideo() == null) : this.oldestUnwatchedVideo.equals(that.oldestUnwatchedVideo()))
           && ((this.mostRecentVideo == null) ? (that.mostRecentVideo() == null) : this.mostRecentVideo.equals(that.mostRecentVideo()))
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
    h ^= (group == null) ? 0 : this.group.hashCode();
    h *= 1000003;
    h ^= (unwatchedVideoIds == null) ? 0 : this.unwatchedVideoIds.hashCode();
    h *= 1000003;
    h ^= (oldestUnwatchedVideo == null) ? 0 : this.oldestUnwatchedVideo.hashCode();
    h *= 1000003;
    h ^= (mostRecentVideo == null) ? 0 : this.mostRecentVideo.hashCode();
    h *= 1000003;
    h ^= (mostRecentActivityDate == null) ? 0 : this.mostRecentActivityDate.hashCode();
    return h;
  }

  static final class Builder implements ThreadSummary.Builder {
    private String contactId;
    private VideoGroup group;
    private List<String> unwatchedVideoIds;
    private Video oldestUnwatchedVideo;
    private Video mostRecentVideo;
    private DateTime mostRecentActivityDate;
    Builder() {
    }
    @Override
    public ThreadSummary.Builder contactId(@Nullable String contactId) {
      this.contactId = contactId;
      return this;
    }
    @Override
    public ThreadSummary.Builder group(@Nullable VideoGroup group) {
      this.group = group;
      return this;
    }
    @Override
    public ThreadSummary.Builder unwatchedVideoIds(@Nullable List<String> unwatchedVideoIds) {
      this.unwatchedVideoIds = unwatchedVideoIds;
      return this;
    }
    @Override
    public ThreadSummary.Builder oldestUnwatchedVideo(@Nullable Video oldestUnwatchedVideo) {
      this.oldestUnwatchedVideo = oldestUnwatchedVideo;
      return this;
    }
    @Override
    public ThreadSummary.Builder mostRecentVideo(@Nullable Video mostRecentVideo) {
      this.mostRecentVideo = mostRecentVideo;
      return this;
    }
    @Override
    public ThreadSummary.Builder mostRecentActivityDate(@Nullable DateTime mostRecentActivityDate) {
      this.mostRecentActivityDate = mostRecentActivityDate;
      return this;
    }
    @Override
    public ThreadSummary build() {
      return new AutoValue_ThreadSummary(
          this.contactId,
          this.group,
          this.unwatchedVideoIds,
          this.oldestUnwatchedVideo,
          this.mostRecentVideo,
          this.mostRecentActivityDate);
    }
  }

}
