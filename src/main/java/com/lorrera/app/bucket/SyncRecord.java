/*
 * Immutable AutoValue record that ties a message id to a group id and a creation time; it is built
 * through the nested builder, and the generated subclass implements the three abstract getters.
 */
package com.lorrera.app.bucket;

import com.google.auto.value.AutoValue;

import org.joda.time.DateTime;

@AutoValue
public abstract class SyncRecord {
  /** Builder of {@link SyncRecord}. */
  @AutoValue.Builder
  public interface Builder {
    Builder setMessageId(String message);
    Builder setGroupId(String text);

    Builder setCreatedAt(DateTime createdAt);
    SyncRecord build();
  }

  public abstract String getGroupId();
  public abstract String getMessageId();
  public abstract DateTime getCreatedAt();

  public static SyncRecord.Builder builder() {
    return new AutoValue_SyncRecord.Builder();
  }

}
