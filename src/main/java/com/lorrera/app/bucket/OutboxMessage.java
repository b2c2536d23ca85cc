package com.lorrera.app.bucket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.UUID;

@AutoValue
public abstract class OutboxMessage implements SyncContactSchema {
  /** Builder of {@link OutboxMessage}. */
  @AutoValue.Builder
  public interface Builder {
    Builder setId(String id);
    Builder setGroupId(String s);
    Builder setFilePath(String path);
    Builder setMimeType(String mimeType);
    Builder setAuthorId(String authorId);
    Builder setLinkUrl(String linkUrl);
    Builder setTranscript(String transcript);
    Builder setTextPayload(String text);
    Builder setStatus(String status);
    OutboxMessage build();
  }

  /**
   * Maps the stored columns one to one onto the builder. Nullable columns pass through unchanged
   * rather than being defaulted.
   */
  public static final Factory<OutboxMessage> FACTORY = new Factory<>(new ContactFactory<OutboxMessage>() {
    @Override public OutboxMessage create(@NonNull String id,
                                          @NonNull String groupId,
                                          @Nullable String filePath,
                                          @Nullable String mimeType,
                                          @Nullable String authorId,
                                          @Nullable String linkUrl,
                                          @Nullable String transcript,
                                          @Nullable String textPayload,
                                          @NonNull String status) {
      return OutboxMessage.builder()
          .setId(id)
          .setGroupId(groupId)
          .setFilePath(filePath)
          .setMimeType(mimeType)
          .setAuthorId(authorId)
          .setLinkUrl(linkUrl)
          .setTranscript(transcript)
          .setTextPayload(textPayload)
          .setStatus(status)
          .build();
    }
  });

  /**
   * Row mapper derived from FACTORY, so rows are built through the create method above.
   */
  static final com.squareup.e.e_2<OutboxMessage> MAPPER = FACTORY.contactMapper();

  /**
   * New messages start with a random UUID id, an empty group id and status "QUEUED". These
   * defaults are overwritten if a setter is called again before build().
   */
  public static OutboxMessage.Builder builder() {
    return new AutoValue_OutboxMessage.Builder()
        .setId(UUID.randomUUID().toString())
        .setGroupId("")
        .setStatus("QUEUED");
  }

    /**
     * Use toBuilder to derive a changed copy; the id and other values carry over unless reset.
     */
    public abstract Builder toBuilder();
}
