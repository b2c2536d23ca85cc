/*
 * Converts a link and its preview metadata to and from JSON with Moshi. fromJson walks the
 * object's keys, matches each against NAMES through OPTIONS and hands the value to that field's
 * String adapter; any field the JSON lacks stays null. toJson always writes url but writes each of
 * the seven preview fields only when it is non-null, so a link with only a url serializes to a
 * one-key object.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_Link extends $AutoValue_Link {

  AutoValue_Link(
      String url,
      String unfurlUrlType,
      String unfurlSiteName,
      String unfurlTitle,
      String unfurlDescription,
      String unfurlImageUrl,
      String unfurlIconType,
      String unfurlIconUrl) {
    super(url, unfurlUrlType, unfurlSiteName, unfurlTitle, unfurlDescription, unfurlImageUrl, unfurlIconType, unfurlIconUrl);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<Link> {

    /**
     * Each name's index here is its case number in fromJson's switch, so reordering this array
     * without renumbering the cases would send values to the wrong fields.
     */
    private static final String[] NAMES = {"url", "unfurlUrlType", "unfurlSiteName", "unfurlTitle", "unfurlDescription", "unfurlImageUrl", "unfurlIconType", "unfurlIconUrl"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> urlAdapter;
    private final JsonAdapter<String> unfurlUrlTypeAdapter;
    private final JsonAdapter<String> unfurlSiteNameAdapter;
    private final JsonAdapter<String> unfurlTitleAdapter;
    private final JsonAdapter<String> unfurlDescriptionAdapter;
    private final JsonAdapter<String> unfurlImageUrlAdapter;
    private final JsonAdapter<String> unfurlIconTypeAdapter;
    private final JsonAdapter<String> unfurlIconUrlAdapter;

    /**
     * All eight adapters are the same Moshi String adapter lookup; they are fetched once here and
     * reused on every read and write.
     */
    public MoshiJsonAdapter(Moshi moshi) {
      this.urlAdapter = moshi.adapter(String.class);
      this.unfurlUrlTypeAdapter = moshi.adapter(String.class);
      this.unfurlSiteNameAdapter = moshi.adapter(String.class);
      this.unfurlTitleAdapter = moshi.adapter(String.class);
      this.unfurlDescriptionAdapter = moshi.adapter(String.class);
      this.unfurlImageUrlAdapter = moshi.adapter(String.class);
      this.unfurlIconTypeAdapter = moshi.adapter(String.class);
      this.unfurlIconUrlAdapter = moshi.adapter(String.class);
    }

    @Override
    public Link fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String url = null;
      String unfurlUrlType = null;
      String unfurlSiteName = null;
      String unfurlTitle = null;
      String unfurlDescription = null;
      String unfurlImageUrl = null;
      String unfurlIconType = null;
      String unfurlIconUrl = null;
      // Keys may arrive in any order, and if a key appears twice, the later value wins because
      // each case just reassigns its local.
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
	  case 0:
            url = this.urlAdapter.fromJson(reader);
            break;
          case 1:
            unfurlUrlType = this.unfurlUrlTypeAdapter.fromJson(reader);
            break;
          case 2:
            unfurlSiteName = this.unfurlSiteNameAdapter.fromJson(reader);
            break;
          case 3:
            unfurlTitle = this.unfurlTitleAdapter.fromJson(reader);
            break;
          case 4:
            unfurlDescription = this.unfurlDescriptionAdapter.fromJson(reader);
            break;
          case 5:
            unfurlImageUrl = this.unfurlImageUrlAdapter.fromJson(reader);
            break;
          case 6:
            unfurlIconType = this.unfurlIconTypeAdapter.fromJson(reader);
            break;
          case 7:
            unfurlIconUrl = this.unfurlIconUrlAdapter.fromJson(reader);
            break;
          // selectName returns -1 without consuming an unmatched name, so nextName must read it
          // before skipValue can discard the value; {"url":"u","extra":[1,2]} skips the whole
          // array and still yields url "u".
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // Fields never seen in the JSON are passed as null; {"url":"u"} gives a link whose seven
      // preview fields are all null.
      return new AutoValue_Link(
        url,
        unfurlUrlType,
        unfurlSiteName,
        unfurlTitle,
        unfurlDescription,
        unfurlImageUrl,
        unfurlIconType,
        unfurlIconUrl);
    }

    @Override
    public void toJson(JsonWriter writer, Link value) throws IOException {
      writer.beginObject();
      // url is written without a null check, unlike every field after it.
      writer.name("url");
      this.urlAdapter.toJson(writer, value.url());
      // When an optional field is null, it is skipped entirely, so its key is absent from the
      // output rather than present with a null value.
      if (value.unfurlUrlType() != null) {
        writer.name("unfurlUrlType");
        this.unfurlUrlTypeAdapter.toJson(writer, value.unfurlUrlType());
      }
      if (value.unfurlSiteName() != null) {
        writer.name("unfurlSiteName");
        this.unfurlSiteNameAdapter.toJson(writer, value.unfurlSiteName());
      }
      if (value.unfurlTitle() != null) {
        writer.name("unfurlTitle");
        this.unfurlTitleAdapter.toJson(writer, value.unfurlTitle());
      }
      if (value.unfurlDescription() != null) {
        writer.name("unfurlDescription");
        this.unfurlDescriptionAdapter.toJson(writer, value.unfurlDescription());
      }
      if (value.unfurlImageUrl() != null) {
        writer.name("unfurlImageUrl");
        this.unfurlImageUrlAdapter.toJson(writer, value.unfurlImageUrl());
      }
      if (value.unfurlIconType() != null) {
        writer.name("unfurlIconType");
        this.unfurlIconTypeAdapter.toJson(writer, value.unfurlIconType());
      }
      if (value.unfurlIconUrl() != null) {
        writer.name("unfurlIconUrl");
        this.unfurlIconUrlAdapter.toJson(writer, value.unfurlIconUrl());
      }
      writer.endObject();
    }
  }

}
