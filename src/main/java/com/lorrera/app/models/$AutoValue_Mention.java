/*
 * Holds an immutable mention: the contact id, the mention text and an Integer text offset, all
 * three required. The constructor rejects nulls, so equals and hashCode call the fields' own
 * methods without guards.
 */
package com.lorrera.app.models;

abstract class $AutoValue_Mention extends Mention {

  private final String contactId;

  private final String mentionText;

  /**
   * Because this is a boxed Integer, equals compares it with Integer.equals, since == would test
   * identity.
   */
  private final Integer textOffset;

  $AutoValue_Mention(
      String contactId,
      String mentionText,
      Integer textOffset) {
    if (contactId == null) {
      throw new NullPointerException("Null contactId");
    }
    this.contactId = contactId;
    if (mentionText == null) {
      throw new NullPointerException("Null mentionText");
    }
    this.mentionText = mentionText;
    if (textOffset == null) {
      throw new NullPointerException("Null textOffset");
    }
    this.textOffset = textOffset;
  }

  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public String mentionText() {
    return mentionText;
  }

  @Override
  public Integer textOffset() {
    return textOffset;
  }

  @Override
  public String toString() {
    return "Mention{"
        + "contactId=" + contactId
        + ", mentionText=" + mentionText
        + ", textOffset=" + textOffset
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Mention) {
      Mention that = (Mention) o;
      return (this.contactId.equals(that.contactId()))
           && (this.mentionText.equals(that.mentionText()))
           && (this.textOffset.equals(that.textOffset()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.contactId.hashCode();
    h *= 1000003;
    h ^= this.mentionText.hashCode();
    h *= 1000003;
    // Integer.hashCode is the int value itself, so an offset of 5 contributes 5 to the final XOR.
    h ^= this.textOffset.hashCode();
    return h;
  }

}
