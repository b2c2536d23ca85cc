/*
 * Gives VideoBucket equality on contactId and group alone. Two buckets with the same contactId and
 * equal groups are equal even when their videos or lastUpdate differ, and hashCode uses the same
 * two fields so that it agrees with equals.
 */
package com.lorrera.app.models;

import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings("all")
abstract class $AutoValue_VideoBucket extends $$AutoValue_VideoBucket {
  $AutoValue_VideoBucket(
      String contactId,
      List<Video> videos,
      VideoGroup group,
      DateTime lastUpdate) {
    super(contactId, videos, group, lastUpdate);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any VideoBucket implementation. A null argument fails instanceof and falls through
    // to false.
    if (o instanceof VideoBucket) {
      VideoBucket that = (VideoBucket) o;
      return ((this.contactId() == null) ? (that.contactId() == null) : this.contactId().equals(that.contactId()))
           && ((this.group() == null) ? (that.group() == null) : this.group().equals(that.group()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // A null field contributes 0. For example, with both fields null the result is 1000003 times
    // 1000003, wrapped by int overflow.
    int h = 1;
    h *= 1000003;
    h ^= (contactId() == null) ? 0 : this.contactId().hashCode();
    h *= 1000003;
    h ^= (group() == null) ? 0 : this.group().hashCode();
    return h;
  }
}
