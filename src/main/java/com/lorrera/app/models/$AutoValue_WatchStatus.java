/*
 * Converts WatchStatus values to and from JSON with Moshi. The outer class passes its five fields
 * up, and the nested MoshiJsonAdapter reads an object by matching each key to NAMES and writes one
 * back. The primitives positionSeconds, complete and viewCount fall back to 0.0, false and 0 when
 * their key is absent, and they are always written. The two Strings stay null when their key is
 * absent and are omitted when null.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
abstract class $AutoValue_WatchStatus extends $$AutoValue_WatchStatus {
  $AutoValue_WatchStatus(
      String contactId,
      double positionSeconds,
      boolean complete,
      String watchedAt,
      int viewCount) {
    super(contactId, positionSeconds, complete, watchedAt, viewCount);
  }
  public static final class MoshiJsonAdapter extends JsonAdapter<WatchStatus> {
    /**
     * Each name's index here is its case number in fromJson, so the order must stay in step with
     * the switch.
     */
    private static final String[] NAMES = new String[] {"contactId", "positionSeconds", "complete", "watchedAt", "viewCount"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;
    private final JsonAdapter<Double> positionSecondsAdapter;
    private final JsonAdapter<Boolean> completeAdapter;
    private final JsonAdapter<String> watchedAtAdapter;
    private final JsonAdapter<Integer> viewCountAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.contactIdAdapter = moshi.adapter(String.class);
      // The primitive adapters for double, boolean and int match the primitive fields they fill.
      this.positionSecondsAdapter = moshi.adapter(Double.TYPE);
      this.completeAdapter = moshi.adapter(Boolean.TYPE);
      this.watchedAtAdapter = moshi.adapter(String.class);
      this.viewCountAdapter = moshi.adapter(Integer.TYPE);
    }

    @Override
    public WatchStatus fromJson(JsonReader reader) throws IOException {
      // Locals hold the values for absent keys. A repeated key overwrites its earlier value.
      String contactId = null;
      double positionSeconds = 0.0d;
      boolean complete = false;
      String watchedAt = null;
      int viewCount = 0;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            contactId = contactIdAdapter.fromJson(reader);
            break;
          }
          case 1: {
            // The delegate returns a boxed Double, which is unboxed into the primitive local.
            positionSeconds = positionSecondsAdapter.fromJson(reader).doubleValue();
            break;
          }
          case 2: {
            complete = completeAdapter.fromJson(reader).booleanValue();
            break;
          }
          case 3: {
            watchedAt = watchedAtAdapter.fromJson(reader);
            break;
          }
          case 4: {
            viewCount = viewCountAdapter.fromJson(reader).intValue();
            break;
          }
          // An unmatched key is left unread, so it is consumed with nextName and its value is
          // skipped whatever its shape.
          case -1: {
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
            break;
          }
        }
      }
      reader.endObject();
      // Arguments in superclass parameter order. contactId and watchedAt are both Strings, so
      // swapping them would compile unnoticed.
      return new AutoValue_WatchStatus(
          contactId,
          positionSeconds,
          complete,
          watchedAt,
          viewCount);
    }

    /**
     * For example, a status with no contactId or watchedAt, position 12.5, not complete and 3
     * views writes {"positionSeconds":12.5,"complete":false,"viewCount":3}.
     */
    @Override
    public void toJson(JsonWriter writer, WatchStatus object) throws IOException {
      writer.beginObject();
      if (object.contactId() != null) {
        writer.name("contactId");
        contactIdAdapter.toJson(writer, object.contactId());
      }
      writer.name("positionSeconds");
      // The primitive is boxed with Double.valueOf to fit the Double-typed delegate.
      positionSecondsAdapter.toJson(writer, Double.valueOf(object.positionSeconds()));
      writer.name("complete");
      completeAdapter.toJson(writer, Boolean.valueOf(object.complete()));
      if (object.watchedAt() != null) {
        writer.name("watchedAt");
        watchedAtAdapter.toJson(writer, object.watchedAt());
      }
      writer.name("viewCount");
      viewCountAdapter.toJson(writer, Integer.valueOf(object.viewCount()));
      writer.endObject();
    }
  }
}
