/*
 * Holds an immutable snapshot of one watch record: a nullable contact id, a playback position in
 * seconds, a completion flag, a nullable timestamp string and a view count. The constructor stores
 * the values as given and the accessors return them. equals, hashCode and toString are all
 * computed from the same five values, so instances with equal fields compare equal and hash alike.
 * The nested Builder collects values through chained setters, and build checks that the three
 * primitive properties were set before it constructs AutoValue_WatchStatus.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

abstract class $$AutoValue_WatchStatus extends WatchStatus {

  private final String contactId;

  private final double positionSeconds;

  private final boolean complete;

  private final String watchedAt;

  private final int viewCount;

  $$AutoValue_WatchStatus(
      @Nullable String contactId,
      double positionSeconds,
      boolean complete,
      @Nullable String watchedAt,
      int viewCount) {
    this.contactId = contactId;
    this.positionSeconds = positionSeconds;
    this.complete = complete;
    this.watchedAt = watchedAt;
    this.viewCount = viewCount;
  }

  @Nullable
  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public double positionSeconds() {
    return positionSeconds;
  }

  @Override
  public boolean complete() {
    return complete;
  }

  @Nullable
  @Override
  public String watchedAt() {
    return watchedAt;
  }

  @Override
  public int viewCount() {
    return viewCount;
  }

  @Override
  public String toString() {
    return "WatchStatus{"
        + "contactId=" + contactId
        + ", positionSeconds=" + positionSeconds
        + ", complete=" + complete
        + ", watchedAt=" + watchedAt
        + ", viewCount=" + viewCount
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WatchStatus) {
      WatchStatus that = (WatchStatus) o;
      // Fields are read from the other object through its accessors, so any WatchStatus
      // implementation can match. A nullable pair is equal when both are null or when equals
      // holds. The position is compared by its bit pattern, so NaN equals NaN while 0.0 and -0.0
      // differ, which agrees with the hash below.
      return ((this.contactId == null) ? (that.contactId() == null) : this.contactId.equals(that.contactId()))
           && (Double.doubleToLongBits(this.positionSeconds) == Double.doubleToLongBits(that.positionSeconds()))
           && (this.complete == that.complete())
           && ((this.watchedAt == null) ? (that.watchedAt() == null) : this.watchedAt.equals(that.watchedAt()))
           && (this.viewCount == that.viewCount());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is mixed in by multiplying the running value by 1000003 and XORing in the field's
    // hash, with 0 for a null field. Overflow simply wraps.
    h *= 1000003;
    h ^= (contactId == null) ? 0 : this.contactId.hashCode();
    h *= 1000003;
    // Folds the 64-bit pattern of the position into 32 bits by XORing its high and low halves, the
    // same way Double.hashCode does.
    h ^= (int) ((Double.doubleToLongBits(positionSeconds) >>> 32) ^ Double.doubleToLongBits(positionSeconds));
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= complete ? 1231 : 1237;
    h *= 1000003;
    h ^= (watchedAt == null) ? 0 : this.watchedAt.hashCode();
    h *= 1000003;
    h ^= viewCount;
    return h;
  }

  static final class Builder extends WatchStatus.Builder {
    private String contactId;
    /**
     * Boxed types let build tell an unset primitive (null) apart from a real 0, 0.0 or false.
     */
    private Double positionSeconds;
    private Boolean complete;
    private String watchedAt;
    private Integer viewCount;
    Builder() {
    }
    @Override
    public WatchStatus.Builder contactId(@Nullable String contactId) {
      this.contactId = contactId;
      return this;
    }
    @Override
    public WatchStatus.Builder positionSeconds(double positionSeconds) {
      this.positionSeconds = positionSeconds;
      return this;
    }
    @Override
    public WatchStatus.Builder complete(boolean complete) {
      this.complete = complete;
      return this;
    }
    @Override
    public WatchStatus.Builder watchedAt(@Nullable String watchedAt) {
      this.watchedAt = watchedAt;
      return this;
    }
    @Override
    public WatchStatus.Builder viewCount(int viewCount) {
      this.viewCount = viewCount;
      return this;
    }
    @Override
    public WatchStatus build() {
      // Each unset required property is appended with a leading space. For example, setting only
      // complete yields "Missing required properties: positionSeconds viewCount". contactId and
      // watchedAt may stay null.
      String missing = "";
      if (positionSeconds == null) {
        missing += " positionSeconds";
      }
      if (complete == null) {
        missing += " complete";
      }
      if (viewCount == null) {
        missing += " viewCount";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Unboxing cannot fail here because the checks above rejected every null wrapper.
      return new AutoValue_WatchStatus(
          this.contactId,
          this.positionSeconds,
          this.complete,
          this.watchedAt,
          this.viewCount);
    }
  }

}
