/*
 * Wraps one required, non-null contactId and gives ContactMapping value semantics: two mappings
 * are equal when their contactIds are equal, and toString and hashCode derive from that id alone.
 */
package com.lorrera.app.models;

abstract class $$AutoValue_ContactMapping extends ContactMapping {

  private final String contactId;

  $$AutoValue_ContactMapping(
      String contactId) {
    if (contactId == null) {
      throw new NullPointerException("Null contactId");
    }
    this.contactId = contactId;
  }

  @Override
  public String contactId() {
    return contactId;
  }

  @Override
  public String toString() {
    return "ContactMapping{"
        + "contactId=" + contactId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ContactMapping) {
      ContactMapping that = (ContactMapping) o;
      return (this.contactId.equals(that.contactId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The result is 1000003 ^ contactId.hashCode(); a contactId hashing to 5 gives 1000006.
    int h = 1;
    h *= 1000003;
    h ^= contactId.hashCode();
    return h;
  }

}
