package com.lorrera.app.models;

import android.support.annotation.Nullable;

import java.util.List;

import org.joda.time.DateTime;

abstract class $$AutoValue_VideoGroup extends VideoGroup {

  private final String id;

  private final String name;

  private final String organization;

  private final String ownerContactId;

  private final boolean muted;

  private final List<String> members;

  private final DateTime createDate;

  $$AutoValue_VideoGroup(
      String id,
      @Nullable String name,
      @Nullable String organization,
      @Nullable String ownerContactId,
      boolean muted,
      @Nullable List<String> members,
      DateTime createDate) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.organization = organization;
    this.ownerContactId = ownerContactId;
    this.muted = muted;
    this.members = members;
    if (createDate == null) {
      throw new NullPointerException("Null createDate");
    }
    this.createDate = createDate;
  }

  @Override
  public String id() {
    return id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String organization() {
    return organization;
  }

  @Nullable
  @Override
  public String ownerContactId() {
    return ownerContactId;
  }

  @Override
  public boolean muted() {
    return muted;
  }

  @Nullable
  @Override
  public List<String> members() {
    return members;
  }

  @Override
  public DateTime createDate() {
    return createDate;
  }

  @Override
  public String toString() {
    return "VideoGroup{"
        + "id=" + id
        + ", name=" + name
        + ", organization=" + organization
        + ", ownerContactId=" + ownerContactId
        + ", muted=" + muted
        + ", members=" + members
        + ", createDate=" + createDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoGroup) {
      VideoGroup that = (VideoGroup) o;
      return (this.id.equals(that.id()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.organization == null) ? (that.organization() == null) : this.organization.equals(that.organization()))
           && ((this.ownerContactId == null) ? (that.ownerContactId() == null) : this.ownerContactId.equals(that.ownerContactId()))
           && (this.muted == that.muted())
           && ((this.members == null) ? (that.members() == null) : this.members.equals(that.members()))
           && (this.createDate.equals(that.createDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (organization == null) ? 0 : this.organization.hashCode();
    h *= 1000003;
    h ^= (ownerContactId == null) ? 0 : this.ownerContactId.hashCode();
    h *= 1000003;
    h ^= muted ? 1231 : 1237;
    h *= 1000003;
    h ^= (members == null) ? 0 : this.members.hashCode();
    h *= 1000003;
    h ^= this.createDate.hashCode();
    return h;
  }

  @Override
  public VideoGroup.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder implements VideoGroup.Builder {
    private String id;
    private String name;
    private String organization;
    private String ownerContactId;
    private Boolean muted;
    private List<String> members;
    private DateTime createDate;
    Builder() {
    }
    private Builder(VideoGroup source) {
      this.id = source.id();
      this.name = source.name();
      this.organization = source.organization();
      this.ownerContactId = source.ownerContactId();
      this.muted = source.muted();
      this.members = source.members();
      this.createDate = source.createDate();
    }
    @Override
    public VideoGroup.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public VideoGroup.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public VideoGroup.Builder organization(@Nullable String organization) {
      this.organization = organization;
      return this;
    }
    @Override
    public VideoGroup.Builder ownerContactId(@Nullable String ownerContactId) {
      this.ownerContactId = ownerContactId;
      return this;
    }
    @Override
    public VideoGroup.Builder muted(boolean muted) {
      this.muted = muted;
      return this;
    }
    @Override
    public VideoGroup.Builder members(@Nullable List<String> members) {
      this.members = members;
      return this;
    }
    @Override
    public VideoGroup.Builder createDate(DateTime createDate) {
      if (createDate == null) {
        throw new NullPointerException("Null createDate");
      }
      this.createDate = createDate;
      return this;
    }
    @Override
    public VideoGroup build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.muted == null) {
        missing += " muted";
      }
      if (this.createDate == null) {
        missing += " createDate";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_VideoGroup(
          this.id,
          this.name,
          this.organization,
          this.ownerContactId,
          this.muted,
          this.members,
          this.createDate);
    }
  }

}
