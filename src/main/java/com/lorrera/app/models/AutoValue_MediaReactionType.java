/*
 * Maps a reaction type description to and from JSON with Moshi. It holds three strings, one of
 * them under the snake_case key high_resolution_url, and an int position. fromJson fills locals by
 * matching keys through OPTIONS and skips unknown keys, then constructs the value. toJson writes
 * all four keys every time.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_MediaReactionType extends $AutoValue_MediaReactionType {

  AutoValue_MediaReactionType(
      String type,
      String url,
      String high_resolution_url,
      int position) {
    super(type, url, high_resolution_url, position);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<MediaReactionType> {

    private static final String[] NAMES = {"type", "url", "high_resolution_url", "position"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> typeAdapter;
    private final JsonAdapter<String> urlAdapter;
    private final JsonAdapter<String> high_resolution_urlAdapter;
    /**
     * position is a primitive int, so its adapter comes from moshi.adapter(int.class), and values
     * are boxed to Integer around each adapter call.
     */
    private final JsonAdapter<Integer> positionAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.typeAdapter = moshi.adapter(String.class);
      this.urlAdapter = moshi.adapter(String.class);
      this.high_resolution_urlAdapter = moshi.adapter(String.class);
      this.positionAdapter = moshi.adapter(int.class);
    }

    @Override
    public MediaReactionType fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String type = null;
      String url = null;
      String high_resolution_url = null;
      // position starts at 0 rather than null, so JSON without a position key yields 0, which
      // cannot be told apart from an explicit 0.
      int position = 0;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
	  case 0:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 1:
            url = this.urlAdapter.fromJson(reader);
            break;
          case 2:
            high_resolution_url = this.high_resolution_urlAdapter.fromJson(reader);
            break;
          case 3:
            // The Integer the adapter returns is unboxed into the int local here.
            position = this.positionAdapter.fromJson(reader);
            break;
          // selectName leaves an unmatched name unread, hence nextName before skipValue;
          // {"type":"a","foo":1} skips foo and returns type "a" with position 0.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      return new AutoValue_MediaReactionType(
        type,
        url,
        high_resolution_url,
        position);
    }

    @Override
    public void toJson(JsonWriter writer, MediaReactionType value) throws IOException {
      writer.beginObject();
      writer.name("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.name("url");
      this.urlAdapter.toJson(writer, value.url());
      // The written key keeps the snake_case spelling used in NAMES, so both must stay in step for
      // values to round-trip.
      writer.name("high_resolution_url");
      this.high_resolution_urlAdapter.toJson(writer, value.high_resolution_url());
      writer.name("position");
      this.positionAdapter.toJson(writer, value.position());
      writer.endObject();
    }
  }

}
