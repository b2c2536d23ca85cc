/*
 * Reads and writes a ContactMapping as a JSON object with a single contactId key, using Moshi. The
 * outer class only passes the id to its superclass constructor. MoshiJsonAdapter resolves a String
 * adapter once from the Moshi instance and uses it for both reading and writing.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_ContactMapping extends $$AutoValue_ContactMapping {

  $AutoValue_ContactMapping(String contactId) {
    super(contactId);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<ContactMapping> {

    /**
     * Options.of pre-encodes these names so that selectName can report a matched key as its index
     * in this array.
     */
    private static final String[] NAMES = new String[] {"contactId"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      contactIdAdapter = moshi.adapter(String.class);
    }

    @Override public ContactMapping fromJson(JsonReader reader) throws IOException {
      String contactId = null;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          // An unmatched key is consumed, name then value, so the loop keeps advancing. An object
          // without contactId yields a mapping with a null id.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AutoValue_ContactMapping(contactId);
    }

    @Override public void toJson(JsonWriter writer, ContactMapping value) throws IOException {
      writer.beginObject();
      // The key is written on every call, with no null check on the value.
      writer.name("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      writer.endObject();
    }
  }
}
