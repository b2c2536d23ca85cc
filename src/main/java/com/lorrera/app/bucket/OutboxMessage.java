/*
 * Immutable value type for one queued outbound contact record, with a generated builder and a
 * SQLDelight factory that turns stored rows back into instances. Rows are read through MAPPER,
 * which runs FACTORY's create callback. New instances start from builder(), whose id and status
 * defaults a caller may overwrite before build().
 */
package com.lorrera.app.bucket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

import java.util.UUID;

@AutoValue
public abstract class OutboxMessage implements SyncContactSchema {
  /** Builder of {@link OutboxMessage}. */
  @AutoValue.Builder
  public interface Builder {
    Builder setId(String id);
    Builder setSource(String source);
    Builder setFirstname(String firstname);
    Builder setLastname(String lastname);
    Builder setEmail(String email);
    Builder setPhone(String phone);
    Builder setSlack(String slack);
    Builder setLargePictureUrl(String largePictureUrl);
    Builder setStatus(String status);
    OutboxMessage build();
  }

  /**
   * Copies every column into the builder, including id and status, so a loaded row keeps its
   * stored values instead of the random UUID and "QUEUED" that builder() presets. Example: a row
   * with status "SENT" yields a message with status "SENT".
   */
  public static final ContactQueries<OutboxMessage> FACTORY = new ContactQueries<>(new ContactFactory<OutboxMessage>() {
    @Override public OutboxMessage create(@NonNull String id,
                                          @NonNull String source,
                                          @Nullable String firstname,
                                          @Nullable String lastname,
                                          @Nullable String email,
                                          @Nullable String phone,
                                          @Nullable String slack,
                                          @Nullable String largePictureUrl,
                                          @NonNull String status) {
      return OutboxMessage.builder()
          .setId(id)
          .setSource(source)
          .setFirstname(firstname)
          .setLastname(lastname)
          .setEmail(email)
          .setPhone(phone)
          .setSlack(slack)
          .setLargePictureUrl(largePictureUrl)
          .setStatus(status)
          .build();
    }
  });

  /**
   * Package-private row mapper derived from FACTORY, so all column-to-field rules live in the
   * create callback above.
   */
  static final RowMapper<OutboxMessage> MAPPER = FACTORY.contactMapper();

  /**
   * New messages start with a random UUID id and status "QUEUED". These defaults are overwritten
   * if a setter is called again before build().
   */
  public static OutboxMessage.Builder builder() {
    return new AutoValue_OutboxMessage.Builder()
        .setId(UUID.randomUUID().toString())
        .setStatus("QUEUED");
  }

    /**
     * AutoValue returns a builder prefilled with this instance's values, so changing one field
     * keeps the existing id rather than drawing a new UUID.
     */
    public abstract Builder toBuilder();
}
