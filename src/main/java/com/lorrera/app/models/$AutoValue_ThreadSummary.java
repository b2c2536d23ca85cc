/*
 * Supplies equality and hashing for a thread summary whose constructor forwards a contact id,
 * group, admin ids, two videos and an update time to its superclass; both methods read only the
 * contact id and group.
 */
package com.lorrera.app.models;

import java.util.List;

import org.joda.time.DateTime;

abstract class $AutoValue_ThreadSummary extends $$AutoValue_ThreadSummary {
  $AutoValue_ThreadSummary(
      String contactId,
      VideoGroup group,
      List<String> adminIds,
      Video lastVideo,
      Video lastVideoWithAttachmentPath,
      DateTime updatedAt) {
    super(contactId, group, adminIds, lastVideo, lastVideoWithAttachmentPath, updatedAt);
  }

  @SuppressWarnings("StringEquality")
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ThreadSummary) {
      ThreadSummary that = (ThreadSummary) o;
      return ((this.contactId() == null) ? (that.contactId() == null) : this.contactId().equals(that.contactId()))
           && ((this.group() == null) ? (that.group() == null) : this.group().equals(that.group()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (this.contactId() == null) ? 0 : this.contactId().hashCode();
    h *= 1000003;
    h ^= (this.group() == null) ? 0 : this.group().hashCode();
    return h;
  }

}
