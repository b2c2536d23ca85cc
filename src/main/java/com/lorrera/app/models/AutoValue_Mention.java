/*
 * Converts a mention, made of a contact id, its text and an optional offset, between JSON and a
 * value object with Moshi. fromJson collects matching keys into null-initialized locals and skips
 * unknown keys. toJson writes all three keys in NAMES order.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_Mention extends $AutoValue_Mention {

  AutoValue_Mention(
      String contactId,
      String mentionText,
      Integer textOffset) {
    super(contactId, mentionText, textOffset);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<Mention> {

    private static final String[] NAMES = {"contactId", "mentionText", "textOffset"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<String> mentionTextAdapter;
    /**
     * textOffset uses the boxed Integer type, so unlike an int field it can stay null when its key
     * is absent.
     */
    private final JsonAdapter<Integer> textOffsetAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.contactIdAdapter = moshi.adapter(String.class);
      this.mentionTextAdapter = moshi.adapter(String.class);
      this.textOffsetAdapter = moshi.adapter(Integer.class);
    }

    @Override
    public Mention fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String contactId = null;
      String mentionText = null;
      // Because textOffset starts as null, {"contactId":"c","mentionText":"@a"} produces a mention
      // whose textOffset is null rather than 0.
      Integer textOffset = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
	  case 0:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 1:
            mentionText = this.mentionTextAdapter.fromJson(reader);
            break;
          case 2:
            textOffset = this.textOffsetAdapter.fromJson(reader);
            break;
          // selectName does not consume an unmatched name, so nextName reads it before skipValue
          // drops the value.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      return new AutoValue_Mention(
        contactId,
        mentionText,
        textOffset);
    }

    @Override
    public void toJson(JsonWriter writer, Mention value) throws IOException {
      writer.beginObject();
      writer.name("contactId");
      this.contactIdAdapter.toJson(writer, value.contactId());
      writer.name("mentionText");
      this.mentionTextAdapter.toJson(writer, value.mentionText());
      // textOffset is passed to its adapter even when null; no key is skipped in this writer.
      writer.name("textOffset");
      this.textOffsetAdapter.toJson(writer, value.textOffset());
      writer.endObject();
    }
  }

}
