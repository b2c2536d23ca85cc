/*
 * Holds an immutable reaction type entry: a type string, an image url, a higher-resolution url and
 * an int position. The constructor rejects null for each of the three strings, which lets equals
 * and hashCode use them without null checks. position is a primitive, so it is compared with ==
 * and mixed into the hash as is.
 */
package com.lorrera.app.models;

abstract class $AutoValue_MediaReactionType extends MediaReactionType {

  private final String type;

  private final String url;

  private final String high_resolution_url;

  private final int position;

  $AutoValue_MediaReactionType(
      String type,
      String url,
      String high_resolution_url,
      int position) {
    // The checks run in parameter order, so the first null argument names the exception.
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
    if (high_resolution_url == null) {
      throw new NullPointerException("Null high_resolution_url");
    }
    this.high_resolution_url = high_resolution_url;
    this.position = position;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String url() {
    return url;
  }

  @Override
  public String high_resolution_url() {
    return high_resolution_url;
  }

  @Override
  public int position() {
    return position;
  }

  @Override
  public String toString() {
    return "MediaReactionType{"
        + "type=" + type
        + ", url=" + url
        + ", high_resolution_url=" + high_resolution_url
        + ", position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MediaReactionType) {
      MediaReactionType that = (MediaReactionType) o;
      return (this.type.equals(that.type()))
           && (this.url.equals(that.url()))
           && (this.high_resolution_url.equals(that.high_resolution_url()))
           && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field in turn. position contributes its int value
    // directly, so positions 2 and 3 differ only in the low bits of the last step.
    int h = 1;
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.url.hashCode();
    h *= 1000003;
    h ^= this.high_resolution_url.hashCode();
    h *= 1000003;
    h ^= this.position;
    return h;
  }

}
