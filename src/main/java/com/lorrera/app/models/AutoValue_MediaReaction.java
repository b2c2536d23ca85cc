/*
 * Converts a media reaction between JSON and a value object with Moshi, using String adapters for
 * the ids and type and a DateTime adapter for createDate. fromJson reads keys in any order into
 * locals that start as null, then builds the value once the object ends. toJson writes all five
 * keys every time, in the order of NAMES.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

final class AutoValue_MediaReaction extends $AutoValue_MediaReaction {

  AutoValue_MediaReaction(
      String id,
      String mediaId,
      String contactId,
      String type,
      DateTime createDate) {
    super(id, mediaId, contactId, type, createDate);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<MediaReaction> {

    /**
     * Each name's position is its case number in fromJson's switch, from 0 for id to 4 for
     * createDate.
     */
    private static final String[] NAMES = {"id", "mediaId", "contactId", "type", "createDate"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> mediaIdAdapter;
    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<String> typeAdapter;
    private final JsonAdapter<DateTime> createDateAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.mediaIdAdapter = moshi.adapter(String.class);
      this.contactIdAdapter = moshi.adapter(String.class);
      this.typeAdapter = moshi.adapter(String.class);
      // How createDate is parsed and written depends on the DateTime adapter registered with this
      // Moshi instance.
      this.createDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public MediaReaction fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String id = null;
      String mediaId = null;
      String contactId = null;
      String type = null;
      DateTime createDate = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
	  case 0:
            id = this.idAdapter.fromJson(reader);
            break;
          case 1:
            mediaId = this.mediaIdAdapter.fromJson(reader);
            break;
          case 2:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 3:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 4:
            createDate = this.createDateAdapter.fromJson(reader);
            break;
          // An unmatched key is not consumed by selectName, so nextName reads it before skipValue
          // discards its value, including any nested object or array.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // A key missing from the JSON arrives here as null; an object without createDate yields a
      // reaction with a null createDate.
      return new AutoValue_MediaReaction(
        id,
        mediaId,
        contactId,
        type,
        createDate);
    }

    @Override
    public void toJson(JsonWriter writer, MediaReaction value) throws IOException {
      // Every field is written with no null check, so each value goes to its adapter whether it is
      // null or not.
      writer.beginObject();
      writer.name("id");
      this.idAdapter.toJson(writer, value.id());
      writer.name("mediaId");
      this.mediaIdAdapter.toJson(writer, value.mediaId());
      writer.name("contactId");
      this.contactIdAdapter.toJson(writer, value.contactId());
      writer.name("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.name("createDate");
      this.createDateAdapter.toJson(writer, value.createDate());
      writer.endObject();
    }
  }

}
