package com.lorrera.app.bucket;

import org.joda.time.DateTime;

/**
 * All three properties are required; the builder rejects null for each.
 */
final class AutoValue_SyncRecord extends SyncRecord {

  private final String groupId;

  private final String messageId;

  private final DateTime createdAt;

  private AutoValue_SyncRecord(
      String groupId,
      String messageId,
      DateTime createdAt) {
    this.groupId = groupId;
    this.messageId = messageId;
    this.createdAt = createdAt;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public String getMessageId() {
    return messageId;
  }

  @Override
  public DateTime getCreatedAt() {
    return createdAt;
  }

  @Override
  public String toString() {
    return "SyncRecord{"
        + "groupId=" + groupId + ", "
        + "messageId=" + messageId + ", "
        + "createdAt=" + createdAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SyncRecord) {
      SyncRecord that = (SyncRecord) o;
      return (this.groupId.equals(that.getGroupId()))
           && (this.messageId.equals(that.getMessageId()))
           && (this.createdAt.equals(that.getCreatedAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= groupId.hashCode();
    h *= 1000003;
    h ^= messageId.hashCode();
    h *= 1000003;
    h ^= createdAt.hashCode();
    return h;
  }

  static final class Builder implements SyncRecord.Builder {
    private String groupId;
    private String messageId;
    private DateTime createdAt;
    Builder() {
    }
    @Override
    public SyncRecord.Builder setMessageId(String messageId) {
      if (messageId == null) {
        throw new NullPointerException("Null messageId");
      }
      this.messageId = messageId;
      return this;
    }
    @Override
    public SyncRecord.Builder setGroupId(String groupId) {
      if (groupId == null) {
        throw new NullPointerException("Null groupId");
      }
      this.groupId = groupId;
      return this;
    }
    @Override
    public SyncRecord.Builder setCreatedAt(DateTime createdAt) {
      if (createdAt == null) {
        throw new NullPointerException("Null createdAt");
      }
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public SyncRecord build() {
      String missing = "";
      if (this.groupId == null) {
        missing += " groupId";
      }
      if (this.messageId == null) {
        missing += " messageId";
      }
      if (this.createdAt == null) {
        missing += " createdAt";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SyncRecord(
          this.groupId,
          this.messageId,
          this.createdAt);
    }
  }

}
