/*
 * Immutable Slack profile value with six optional fields, any of which may be null. Equality and
 * hashing go field by field. equals reads the other object through its accessors, so it works
 * against any Profile implementation.
 */
package com.lorrera.app.slack.models;

import android.support.annotation.Nullable;

abstract class $AutoValue_Profile extends Profile {

  private final String image_512;

  private final String email;

  private final String phone;

  private final String first_name;

  private final String last_name;

  /**
   * Held as a plain Object, so comparing it relies on whatever equals the stored value provides.
   */
  private final Object guest_channels;

  $AutoValue_Profile(
      @Nullable String image_512,
      @Nullable String email,
      @Nullable String phone,
      @Nullable String first_name,
      @Nullable String last_name,
      @Nullable Object guest_channels) {
    this.image_512 = image_512;
    this.email = email;
    this.phone = phone;
    this.first_name = first_name;
    this.last_name = last_name;
    this.guest_channels = guest_channels;
  }

  @Nullable
  @Override
  public String image_512() {
    return image_512;
  }

  @Nullable
  @Override
  public String email() {
    return email;
  }

  @Nullable
  @Override
  public String phone() {
    return phone;
  }

  @Nullable
  @Override
  public String first_name() {
    return first_name;
  }

  @Nullable
  @Override
  public String last_name() {
    return last_name;
  }

  @Nullable
  @Override
  public Object guest_channels() {
    return guest_channels;
  }

  @Override
  public String toString() {
    return "Profile{"
        + "image_512=" + image_512 + ", "
        + "email=" + email + ", "
        + "phone=" + phone + ", "
        + "first_name=" + first_name + ", "
        + "last_name=" + last_name + ", "
        + "guest_channels=" + guest_channels
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Profile qualifies, not only this class; a pair of fields matches when both are null or
    // when equals holds.
    if (o instanceof Profile) {
      Profile that = (Profile) o;
      return ((this.image_512 == null) ? (that.image_512() == null) : this.image_512.equals(that.image_512()))
           && ((this.email == null) ? (that.email() == null) : this.email.equals(that.email()))
           && ((this.phone == null) ? (that.phone() == null) : this.phone.equals(that.phone()))
           && ((this.first_name == null) ? (that.first_name() == null) : this.first_name.equals(that.first_name()))
           && ((this.last_name == null) ? (that.last_name() == null) : this.last_name.equals(that.last_name()))
           && ((this.guest_channels == null) ? (that.guest_channels() == null) : this.guest_channels.equals(that.guest_channels()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in the
    // field's hash, with null counting as 0; overflow wraps. With all six fields null, the result
    // is 1000003 multiplied by itself six times, wrapped to an int. Equal fields always give equal
    // hashes, which keeps this consistent with equals.
    int h = 1;
    h *= 1000003;
    h ^= (image_512 == null) ? 0 : this.image_512.hashCode();
    h *= 1000003;
    h ^= (email == null) ? 0 : this.email.hashCode();
    h *= 1000003;
    h ^= (phone == null) ? 0 : this.phone.hashCode();
    h *= 1000003;
    h ^= (first_name == null) ? 0 : this.first_name.hashCode();
    h *= 1000003;
    h ^= (last_name == null) ? 0 : this.last_name.hashCode();
    h *= 1000003;
    h ^= (guest_channels == null) ? 0 : this.guest_channels.hashCode();
    return h;
  }
}
