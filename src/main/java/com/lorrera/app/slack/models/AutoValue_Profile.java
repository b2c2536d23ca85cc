/*
 * Concrete Profile plus a Moshi adapter that converts a JSON object with keys image_512, email,
 * phone, first_name, last_name and guest_channels to and from it. Reading accepts missing and
 * unknown keys and leaves absent fields null. Writing leaves out fields that are null instead of
 * writing JSON null.
 */
package com.lorrera.app.slack.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_Profile extends $AutoValue_Profile{

  /**
   * The parameters go to the superclass in the same order as its constructor.
   */
  AutoValue_Profile(String image512, String email, String phone, String firstName, String lastName, Object guestChannels){
        super(image512, email, phone, firstName, lastName, guestChannels);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<com.lorrera.app.slack.models.Profile> {
    /**
     * Each key's position is its case number in fromJson's switch, so reordering this array means
     * renumbering the cases.
     */
    private static final String[] NAMES = new String[] {"image_512", "email", "phone", "first_name", "last_name","guest_channels"};
    /**
     * Built once from NAMES and shared by every read.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> image_512Adapter;
    private final JsonAdapter<String> emailAdapter;
    private final JsonAdapter<String> phoneAdapter;
    private final JsonAdapter<String> first_nameAdapter;
    private final JsonAdapter<String> last_nameAdapter;
    /**
     * guest_channels has no fixed type, so Moshi's Object adapter yields whatever maps, lists,
     * strings, numbers or booleans the JSON holds.
     */
    private final JsonAdapter<Object> guest_channelsAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.image_512Adapter = moshi.adapter(String.class);
      this.emailAdapter = moshi.adapter(String.class);
      this.phoneAdapter = moshi.adapter(String.class);
      this.first_nameAdapter = moshi.adapter(String.class);
      this.last_nameAdapter = moshi.adapter(String.class);
      this.guest_channelsAdapter = moshi.adapter(Object.class);
    }

    @Override
    public com.lorrera.app.slack.models.Profile fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String image_512 = null;
      String email = null;
      String phone = null;
      String first_name = null;
      String last_name = null;
      Object guest_channels = null;
      while (reader.hasNext()) {
        // selectName consumes a known key and returns its index in NAMES; for an unknown key it
        // returns -1 without consuming it.
        switch (reader.selectName(OPTIONS)) {
          case -1:
            // The unknown name is consumed first, so skipValue then drops exactly its value,
            // nested content included.
            reader.nextName();
            reader.skipValue();
            break;
          case 0:
            // If a key appears twice, the later value overwrites the earlier one.
            image_512 = image_512Adapter.fromJson(reader);
            break;
          case 1:
            email = emailAdapter.fromJson(reader);
            break;
          case 2:
            phone = phoneAdapter.fromJson(reader);
            break;
          case 3:
            first_name = first_nameAdapter.fromJson(reader);
            break;
          case 4:
            last_name = last_nameAdapter.fromJson(reader);
            break;
          case 5:
            guest_channels = guest_channelsAdapter.fromJson(reader);
            break;
          default:
            break;
        }
      }
      // endObject requires every name and value to have been consumed by the loop.
      reader.endObject();
      return new AutoValue_Profile(
          image_512,
          email,
          phone,
          first_name,
          last_name,
          guest_channels);
    }

    @Override
    public void toJson(JsonWriter writer, com.lorrera.app.slack.models.Profile object) throws IOException {
      writer.beginObject();
      // Each null field is skipped rather than written as JSON null.
      if (object.image_512() != null) {
        writer.name("image_512");
        image_512Adapter.toJson(writer, object.image_512());
      }
      if (object.email() != null) {
        writer.name("email");
        emailAdapter.toJson(writer, object.email());
      }
      if (object.phone() != null) {
        writer.name("phone");
        phoneAdapter.toJson(writer, object.phone());
      }
      if (object.first_name() != null) {
        writer.name("first_name");
        first_nameAdapter.toJson(writer, object.first_name());
      }
      if (object.last_name() != null) {
        writer.name("last_name");
        last_nameAdapter.toJson(writer, object.last_name());
      }
      if (object.guest_channels() != null) {
        writer.name("guest_channels");
        guest_channelsAdapter.toJson(writer, object.guest_channels());
      }
      writer.endObject();
    }
  }
}
