/*
 * Holds one non-null VideoWatchStatus and derives toString, equals and hashCode from it alone.
 */
package com.lorrera.app.models;

@SuppressWarnings("all")
abstract class $AutoValue_VideoMetadata extends VideoMetadata {
  private final VideoWatchStatus watchStatus;

  $AutoValue_VideoMetadata(VideoWatchStatus watchStatus) {
    // Rejecting null here is what lets equals and hashCode dereference watchStatus without
    // checking it.
    if (watchStatus == null) {
      throw new NullPointerException("Null watchStatus");
    }
    this.watchStatus = watchStatus;
  }

  @Override
  public VideoWatchStatus watchStatus() {
    return watchStatus;
  }

  @Override
  public String toString() {
    return "VideoMetadata{"
        + "watchStatus=" + watchStatus
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoMetadata) {
      VideoMetadata that = (VideoMetadata) o;
      // Reads the other side through its accessor, so any VideoMetadata implementation with an
      // equal status matches.
      return (this.watchStatus.equals(that.watchStatus()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.watchStatus.hashCode();
    return h;
  }
}
