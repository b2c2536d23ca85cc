/*
 * Bases VideoGroup equality and hashing on id alone, so name, members, owner and the other fields
 * passed up to the superclass have no effect on equals or hashCode.
 */
package com.lorrera.app.models;

import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("all")
abstract class $AutoValue_VideoGroup extends $$AutoValue_VideoGroup {
  $AutoValue_VideoGroup(
      String id,
      String name,
      String ownerContactId,
      String organization,
      boolean isVideoGroup,
      List<String> memberIds,
      DateTime createDate) {
    super(id, name, ownerContactId, organization, isVideoGroup, memberIds, createDate);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoGroup) {
      VideoGroup that = (VideoGroup) o;
      return (this.id().equals(that.id()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The result is 1000003 ^ id().hashCode(). For example, an id whose hashCode is 0 gives
    // 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.id().hashCode();
    return h;
  }
}
