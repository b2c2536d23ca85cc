/*
 * Converts an InvitableContact to and from a JSON object whose six string keys match its
 * properties, using Moshi. The outer class forwards the six values unchanged to its superclass
 * constructor. MoshiJsonAdapter looks up a String adapter for each property when it is created.
 * fromJson fills locals by key index and builds AutoValue_InvitableContact. toJson writes
 * contactId and displayProperty every time and the other four keys only when they are non-null.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_InvitableContact extends $$AutoValue_InvitableContact {

  $AutoValue_InvitableContact(
      String contactId,
      String fullName,
      String largePictureUrl,
      String phone,
      String email,
      String displayProperty) {
    super(contactId, fullName, largePictureUrl, phone, email, displayProperty);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<InvitableContact> {

    /**
     * This order fixes the indices that selectName returns, from 0 for contactId to 5 for
     * displayProperty, and the switch in fromJson relies on it. Reordering this array without
     * reordering the cases would swap fields.
     */
    private static final String[] NAMES = new String[] {"contactId", "fullName", "largePictureUrl", "phone", "email", "displayProperty"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<String> fullNameAdapter;
    private final JsonAdapter<String> largePictureUrlAdapter;
    private final JsonAdapter<String> phoneAdapter;
    private final JsonAdapter<String> emailAdapter;
    private final JsonAdapter<String> displayPropertyAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      contactIdAdapter = moshi.adapter(String.class);
      fullNameAdapter = moshi.adapter(String.class);
      largePictureUrlAdapter = moshi.adapter(String.class);
      phoneAdapter = moshi.adapter(String.class);
      emailAdapter = moshi.adapter(String.class);
      displayPropertyAdapter = moshi.adapter(String.class);
    }

    @Override public InvitableContact fromJson(JsonReader reader) throws IOException {
      // Every property starts as null, so a key absent from the input stays null in the result. A
      // repeated key keeps its last value.
      String contactId = null;
      String fullName = null;
      String largePictureUrl = null;
      String phone = null;
      String email = null;
      String displayProperty = null;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          case 1:
            fullName = fullNameAdapter.fromJson(reader);
            break;
          case 2:
            largePictureUrl = largePictureUrlAdapter.fromJson(reader);
            break;
          case 3:
            phone = phoneAdapter.fromJson(reader);
            break;
          case 4:
            email = emailAdapter.fromJson(reader);
            break;
          case 5:
            displayProperty = displayPropertyAdapter.fromJson(reader);
            break;
          // An unknown key returns -1 without consuming the name, so both the name and its value
          // are read and dropped here before the next hasNext.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AutoValue_InvitableContact(contactId, fullName, largePictureUrl, phone, email, displayProperty);
    }

    @Override public void toJson(JsonWriter writer, InvitableContact value) throws IOException {
      writer.beginObject();
      writer.name("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      // fullName, largePictureUrl, phone and email are left out entirely when null. A round trip
      // therefore turns an explicit null into an absent key, which fromJson reads back as null.
      if (value.fullName() != null) {
      writer.name("fullName");
      fullNameAdapter.toJson(writer, value.fullName());
      }
      if (value.largePictureUrl() != null) {
      writer.name("largePictureUrl");
      largePictureUrlAdapter.toJson(writer, value.largePictureUrl());
      }
      if (value.phone() != null) {
      writer.name("phone");
      phoneAdapter.toJson(writer, value.phone());
      }
      if (value.email() != null) {
      writer.name("email");
      emailAdapter.toJson(writer, value.email());
      }
      // displayProperty, like contactId, is written without a null check.
      writer.name("displayProperty");
      displayPropertyAdapter.toJson(writer, value.displayProperty());
      writer.endObject();
    }
  }
}
