/*
 * Converts a reaction between JSON and a value object with Moshi; the reaction holds contactId,
 * type, emoji and a DateTime createDate. fromJson gathers recognized keys in any order, skips
 * unknown keys and builds the value after endObject. toJson leaves out contactId when it is null
 * but always writes the other three keys.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

final class AutoValue_Reaction extends $AutoValue_Reaction {

  AutoValue_Reaction(
      String contactId,
      String type,
      String emoji,
      DateTime createDate) {
    super(contactId, type, emoji, createDate);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<Reaction> {

    private static final String[] NAMES = {"contactId", "type", "emoji", "createDate"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<String> typeAdapter;
    private final JsonAdapter<String> emojiAdapter;
    /**
     * createDate goes through this Moshi instance's DateTime adapter, so its JSON form depends on
     * how that Moshi was configured.
     */
    private final JsonAdapter<DateTime> createDateAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.contactIdAdapter = moshi.adapter(String.class);
      this.typeAdapter = moshi.adapter(String.class);
      this.emojiAdapter = moshi.adapter(String.class);
      this.createDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public Reaction fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String contactId = null;
      String type = null;
      String emoji = null;
      DateTime createDate = null;
      while (reader.hasNext()) {
        // The index from selectName follows NAMES: 0 is contactId, 1 type, 2 emoji and 3
        // createDate. A repeated key overwrites the earlier value.
        switch (reader.selectName(OPTIONS)) {
	  case 0:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 1:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 2:
            emoji = this.emojiAdapter.fromJson(reader);
            break;
          case 3:
            createDate = this.createDateAdapter.fromJson(reader);
            break;
          // The unmatched name is still pending after selectName, so nextName consumes it before
          // skipValue.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      return new AutoValue_Reaction(
        contactId,
        type,
        emoji,
        createDate);
    }

    @Override
    public void toJson(JsonWriter writer, Reaction value) throws IOException {
      writer.beginObject();
      // A reaction with no contactId serializes without that key, and reading that JSON back
      // leaves contactId null again, so the field round-trips.
      if (value.contactId() != null) {
        writer.name("contactId");
        this.contactIdAdapter.toJson(writer, value.contactId());
      }
      writer.name("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.name("emoji");
      this.emojiAdapter.toJson(writer, value.emoji());
      writer.name("createDate");
      this.createDateAdapter.toJson(writer, value.createDate());
      writer.endObject();
    }
  }

}
