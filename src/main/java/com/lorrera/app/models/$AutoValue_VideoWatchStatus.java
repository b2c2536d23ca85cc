/*
 * Stores a playback position in seconds and a completion flag, and both take part in equality and
 * hashing.
 */
package com.lorrera.app.models;

@SuppressWarnings("all")
abstract class $AutoValue_VideoWatchStatus extends VideoWatchStatus {
  private final double positionSeconds;
  private final boolean complete;

  $AutoValue_VideoWatchStatus(
      double positionSeconds,
      boolean complete) {
    this.positionSeconds = positionSeconds;
    this.complete = complete;
  }

  @Override
  public double positionSeconds() {
    return positionSeconds;
  }

  @Override
  public boolean complete() {
    return complete;
  }

  @Override
  public String toString() {
    return "VideoWatchStatus{"
        + "positionSeconds=" + positionSeconds + ", "
        + "complete=" + complete
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoWatchStatus) {
      VideoWatchStatus that = (VideoWatchStatus) o;
      // Comparing bit patterns instead of using == makes NaN equal to NaN and makes 0.0 unequal to
      // -0.0, which keeps equals consistent with hashCode.
      return (Double.doubleToLongBits(this.positionSeconds) == Double.doubleToLongBits(that.positionSeconds()))
           && (this.complete == that.complete());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit pattern into 32 bits by XORing its high half with the whole value. The
    // compound ^= then narrows the long to an int, keeping the low 32 bits.
    h ^= (Double.doubleToLongBits(positionSeconds) >>> 32) ^ Double.doubleToLongBits(positionSeconds);
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h ^= complete ? 1231 : 1237;
    return h;
  }
}
