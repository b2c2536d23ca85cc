/*
 * Immutable reaction value holding an optional contact id along with a type, emoji and creation
 * time. Equality, hashing and the string form cover all four fields, and equality accepts any
 * Reaction by comparing through its accessors.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import org.joda.time.DateTime;

abstract class $AutoValue_Reaction extends Reaction {
  private final String contactId;
  private final String type;
  private final String emoji;
  private final DateTime createDate;

  /**
   * A null type, emoji or createDate throws NullPointerException naming that field, so later
   * methods can call equals and hashCode on those three without checks.
   */
  $AutoValue_Reaction(
      @Nullable String contactId,
      String type,
      String emoji,
      DateTime createDate) {
    this.contactId = contactId;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (emoji == null) {
      throw new NullPointerException("Null emoji");
    }
    this.emoji = emoji;
    if (createDate == null) {
      throw new NullPointerException("Null createDate");
    }
    this.createDate = createDate;
  }

  @Nullable
  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String emoji() {
    return emoji;
  }

  @Override
  public DateTime createDate() {
    return createDate;
  }

  @Override
  public String toString() {
    return "Reaction{"
        + "contactId=" + contactId + ", "
        + "type=" + type + ", "
        + "emoji=" + emoji + ", "
        + "createDate=" + createDate
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Reaction) {
      Reaction that = (Reaction) o;
      // Only contactId needs the null branch; two reactions whose contact ids are both null match
      // when the other three fields are equal.
      return ((this.contactId == null) ? (that.contactId() == null) : this.contactId.equals(that.contactId()))
           && (this.type.equals(that.type()))
           && (this.emoji.equals(that.emoji()))
           && (this.createDate.equals(that.createDate()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null contactId contributes 0, consistent with equals treating two null ids as equal.
    h ^= (contactId == null) ? 0 : this.contactId.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    h ^= this.emoji.hashCode();
    h *= 1000003;
    h ^= this.createDate.hashCode();
    return h;
  }

}
