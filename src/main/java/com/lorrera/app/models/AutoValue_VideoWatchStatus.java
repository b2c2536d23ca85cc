/*
 * Converts a playback position in seconds and a completion flag to and from JSON via Moshi. Both
 * fields are primitives, so toJson always writes both keys and fromJson falls back to 0.0 and
 * false for any key that is absent.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_VideoWatchStatus extends $AutoValue_VideoWatchStatus {
  AutoValue_VideoWatchStatus(
      final double positionSeconds,
      final boolean complete) {
    super(positionSeconds, complete);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<VideoWatchStatus> {
    private static final String[] NAMES = {"positionSeconds","complete"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Double> positionSecondsAdapter;

    private final JsonAdapter<Boolean> completeAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.positionSecondsAdapter = moshi.adapter(double.class);
      this.completeAdapter = moshi.adapter(boolean.class);
    }

    @Override
    public VideoWatchStatus fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      // Defaults apply key by key: {"complete":true} alone reads as positionSeconds 0.0 with
      // complete true, and {} reads as 0.0 and false.
      double positionSeconds = 0.0D;
      boolean complete = false;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            // The adapter's Double is unboxed into the primitive, so a JSON value of 12 or 12.5
            // becomes 12.0 or 12.5 seconds.
            positionSeconds = positionSecondsAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            complete = completeAdapter.fromJson(reader);
            continue;
          }
          // Unknown keys are read and their values skipped, so extra fields next to the two known
          // ones are ignored.
          case -1: {
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      reader.endObject();
      return new AutoValue_VideoWatchStatus(positionSeconds,complete);
    }

    @Override
    public void toJson(JsonWriter writer, VideoWatchStatus object) throws IOException {
      writer.beginObject();
      writer.name("positionSeconds");
      positionSecondsAdapter.toJson(writer, object.positionSeconds());
      writer.name("complete");
      completeAdapter.toJson(writer, object.complete());
      writer.endObject();
    }
  }
}
