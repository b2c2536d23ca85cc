/*
 * Serializes an InviteStatus as a JSON object with the string keys contactId and inviteStatus,
 * using Moshi. The outer class only hands both strings to its superclass constructor. The adapter
 * matches keys by their index in NAMES, leaves absent keys null, skips unknown keys, and always
 * writes both keys in the same order.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_InviteStatus extends $$AutoValue_InviteStatus {

  $AutoValue_InviteStatus(
      String contactId,
      String inviteStatus) {
    super(contactId, inviteStatus);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<InviteStatus> {

    /**
     * Index 0 maps to contactId and index 1 to inviteStatus in the switch below.
     */
    private static final String[] NAMES = new String[] {"contactId", "inviteStatus"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<String> inviteStatusAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      contactIdAdapter = moshi.adapter(String.class);
      inviteStatusAdapter = moshi.adapter(String.class);
    }

    @Override public InviteStatus fromJson(JsonReader reader) throws IOException {
      String contactId = null;
      String inviteStatus = null;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          case 1:
            inviteStatus = inviteStatusAdapter.fromJson(reader);
            break;
          // Skipping both the name and the value leaves the reader at the next key. For
          // {"x":1,"inviteStatus":"a"} the result has a null contactId and inviteStatus "a".
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AutoValue_InviteStatus(contactId, inviteStatus);
    }

    @Override public void toJson(JsonWriter writer, InviteStatus value) throws IOException {
      writer.beginObject();
      writer.name("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      writer.name("inviteStatus");
      inviteStatusAdapter.toJson(writer, value.inviteStatus());
      writer.endObject();
    }
  }
}
