/*
 * Reads and writes VideoMetadata, which holds a single watch status, as a JSON object with one
 * "watchStatus" key. fromJson skips any other key and leaves the status null if the key is absent.
 * toJson always writes the key, passing even a null status to the VideoWatchStatus adapter
 * obtained from Moshi.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_VideoMetadata extends $AutoValue_VideoMetadata {
  AutoValue_VideoMetadata(final VideoWatchStatus watchStatus) {
    super(watchStatus);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<VideoMetadata> {
    private static final String[] NAMES = {"watchStatus"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<VideoWatchStatus> watchStatusAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.watchStatusAdapter = moshi.adapter(VideoWatchStatus.class);
    }

    @Override
    public VideoMetadata fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      VideoWatchStatus watchStatus = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            // If "watchStatus" appears more than once, the last occurrence is kept.
            watchStatus = watchStatusAdapter.fromJson(reader);
            continue;
          }
          case -1: {
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      reader.endObject();
      return new AutoValue_VideoMetadata(watchStatus);
    }

    @Override
    public void toJson(JsonWriter writer, VideoMetadata object) throws IOException {
      writer.beginObject();
      writer.name("watchStatus");
      watchStatusAdapter.toJson(writer, object.watchStatus());
      writer.endObject();
    }
  }
}
