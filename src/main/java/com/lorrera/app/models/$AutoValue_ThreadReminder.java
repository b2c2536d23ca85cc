/*
 * Serializes a thread reminder of nine string fields to and from a JSON object, through a Moshi
 * adapter nested in a class whose constructor only forwards its arguments upward. Reading fills
 * locals by key, ignores unlisted keys and builds AutoValue_ThreadReminder. Writing emits every
 * field in NAMES order except disabledAt, which appears only when non-null.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_ThreadReminder extends $$AutoValue_ThreadReminder {

  $AutoValue_ThreadReminder(
      String id,
      String recipientId,
      String threadId,
      String timeOfDay,
      String timeZone,
      String daysOfWeek,
      String title,
      String body,
      String disabledAt) {
    super(id, recipientId, threadId, timeOfDay, timeZone, daysOfWeek, title, body, disabledAt);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<ThreadReminder> {
    /**
     * Each name's position is the case number fromJson uses for it, so this order and the switch
     * must change together.
     */
    private static final String[] NAMES = new String[]{"id", "recipientId", "threadId", "timeOfDay", "timeZone", "daysOfWeek", "title", "body", "disabledAt"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> recipientIdAdapter;
    private final JsonAdapter<String> threadIdAdapter;
    private final JsonAdapter<String> timeOfDayAdapter;
    private final JsonAdapter<String> timeZoneAdapter;
    private final JsonAdapter<String> daysOfWeekAdapter;
    private final JsonAdapter<String> titleAdapter;
    private final JsonAdapter<String> bodyAdapter;
    private final JsonAdapter<String> disabledAtAdapter;

    /**
     * Every field uses a String adapter, looked up once here per field and reused for all reads
     * and writes.
     */
    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.recipientIdAdapter = moshi.adapter(String.class);
      this.threadIdAdapter = moshi.adapter(String.class);
      this.timeOfDayAdapter = moshi.adapter(String.class);
      this.timeZoneAdapter = moshi.adapter(String.class);
      this.daysOfWeekAdapter = moshi.adapter(String.class);
      this.titleAdapter = moshi.adapter(String.class);
      this.bodyAdapter = moshi.adapter(String.class);
      this.disabledAtAdapter = moshi.adapter(String.class);
    }

    @Override
    public ThreadReminder fromJson(JsonReader reader) throws IOException {
      // Keys missing from the input leave their variables null, and those nulls go to the
      // constructor unchanged; for example, an input of only {"id":"r1"} passes eight nulls.
      String id = null;
      String recipientId = null;
      String threadId = null;
      String timeOfDay = null;
      String timeZone = null;
      String daysOfWeek = null;
      String title = null;
      String body = null;
      String disabledAt = null;
      reader.beginObject();
      while (reader.hasNext()) {
        int _index = reader.selectName(OPTIONS);
        switch (_index) {
          case -1: {
            // Both the unknown name and its value must be skipped, or the next selectName would
            // land on a value instead of a key.
            reader.skipName();
            reader.skipValue();

            break;
          }
          case 0: {
            // A repeated key overwrites the earlier value, so the last one read is kept.
            id = idAdapter.fromJson(reader);

            break;
          }
          case 1: {
            recipientId = recipientIdAdapter.fromJson(reader);

            break;
          }
          case 2: {
            threadId = threadIdAdapter.fromJson(reader);

            break;
          }
          case 3: {
            timeOfDay = timeOfDayAdapter.fromJson(reader);

            break;
          }
          case 4: {
            timeZone = timeZoneAdapter.fromJson(reader);

            break;
          }
          case 5: {
            daysOfWeek = daysOfWeekAdapter.fromJson(reader);

            break;
          }
          case 6: {
            title = titleAdapter.fromJson(reader);

            break;
          }
          case 7: {
            body = bodyAdapter.fromJson(reader);

            break;
          }
          case 8: {
            disabledAt = disabledAtAdapter.fromJson(reader);

            break;
          }
          default: break;
        }
      }
      // Closing the object before building leaves the reader just past it for an enclosing parse.
      reader.endObject();
      return new AutoValue_ThreadReminder(
          id,
          recipientId,
          threadId,
          timeOfDay,
          timeZone,
          daysOfWeek,
          title,
          body,
          disabledAt
          );
    }

    @Override
    public void toJson(JsonWriter writer, ThreadReminder value) throws IOException {
      writer.beginObject();
      // Eight keys are written even when their value is null, passed straight to their adapters.
      writer.name("id");
      idAdapter.toJson(writer, value.id());

      writer.name("recipientId");
      recipientIdAdapter.toJson(writer, value.recipientId());

      writer.name("threadId");
      threadIdAdapter.toJson(writer, value.threadId());

      writer.name("timeOfDay");
      timeOfDayAdapter.toJson(writer, value.timeOfDay());

      writer.name("timeZone");
      timeZoneAdapter.toJson(writer, value.timeZone());

      writer.name("daysOfWeek");
      daysOfWeekAdapter.toJson(writer, value.daysOfWeek());

      writer.name("title");
      titleAdapter.toJson(writer, value.title());

      writer.name("body");
      bodyAdapter.toJson(writer, value.body());

      // A reminder with no disabledAt produces an object of eight keys, and reading it back leaves
      // disabledAt null again.
      if (value.disabledAt() != null) {
      writer.name("disabledAt");
      disabledAtAdapter.toJson(writer, value.disabledAt());
      }

      writer.endObject();
    }
  }

}
