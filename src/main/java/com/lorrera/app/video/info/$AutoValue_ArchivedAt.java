/*
 * Value holder for a single non-null DateTime, with equality and hashing based only on that value.
 */
package com.lorrera.app.video.info;

import org.joda.time.DateTime;

abstract class $AutoValue_ArchivedAt extends ArchivedAt {

  private final DateTime archivedAt;

  $AutoValue_ArchivedAt(DateTime archivedAt) {
    // Rejecting null here lets equals and hashCode dereference archivedAt without checks.
    if (archivedAt == null) {
      throw new NullPointerException("Null archivedAt");
    }
    this.archivedAt = archivedAt;
  }

  @Override
  public DateTime getArchivedAt() {
    return archivedAt;
  }

  @Override
  public String toString() {
    return "ArchivedAt{"
        + "archivedAt=" + archivedAt
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ArchivedAt, reading the other side through its getter.
    if (o instanceof ArchivedAt) {
      ArchivedAt that = (ArchivedAt) o;
      return (this.archivedAt.equals(that.getArchivedAt()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // With the seed 1 this gives 1000003 XOR the DateTime's hash.
    h$ *= 1000003;
    h$ ^= archivedAt.hashCode();
    return h$;
  }

}
