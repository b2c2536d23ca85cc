/*
 * Builds ThreadSummary values and converts them to and from JSON objects with Moshi. The nested
 * adapter looks up one Moshi adapter per field when it is constructed. fromJson then walks the
 * object's keys, hands each recognised key to that field's adapter, skips the rest, and passes the
 * six collected values to this class's constructor. toJson writes the fields in declaration order
 * and leaves out any that are null, so reading that output back gives null for those fields again.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

final class AutoValue_ThreadSummary extends $AutoValue_ThreadSummary {
  /**
   * Package-private constructor whose caller in this file is fromJson below; it forwards the six
   * values unchanged and in the same order to the superclass.
   */
  AutoValue_ThreadSummary(
      final String contactId,
      final VideoGroup group,
      final List<String> unwatchedVideoIds,
      final Video oldestUnwatchedVideo,
      final Video mostRecentVideo,
      final DateTime mostRecentActivityDate) {
    super(contactId, group, unwatchedVideoIds, oldestUnwatchedVideo, mostRecentVideo, mostRecentActivityDate);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<ThreadSummary> {
    /**
     * Position matters here: the index of each name is what selectName returns, and it must match
     * the case numbers in fromJson, from contactId as 0 to mostRecentActivityDate as 5.
     */
    private static final String[] NAMES = {"contactId","group","unwatchedVideoIds","oldestUnwatchedVideo","mostRecentVideo","mostRecentActivityDate"};

    /**
     * Built once and shared by every adapter instance, since it depends only on NAMES.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;

    private final JsonAdapter<VideoGroup> groupAdapter;

    private final JsonAdapter<List<String>> unwatchedVideoIdsAdapter;

    private final JsonAdapter<Video> oldestUnwatchedVideoAdapter;

    private final JsonAdapter<Video> mostRecentVideoAdapter;

    private final JsonAdapter<DateTime> mostRecentActivityDateAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.contactIdAdapter = moshi.adapter(String.class);
      this.groupAdapter = moshi.adapter(VideoGroup.class);
      this.unwatchedVideoIdsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.oldestUnwatchedVideoAdapter = moshi.adapter(Video.class);
      this.mostRecentVideoAdapter = moshi.adapter(Video.class);
      this.mostRecentActivityDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public ThreadSummary fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      // Every local starts null, so a key missing from the JSON leaves that field null in the
      // result.
      String contactId = null;
      VideoGroup group = null;
      List<String> unwatchedVideoIds = null;
      Video oldestUnwatchedVideo = null;
      Video mostRecentVideo = null;
      DateTime mostRecentActivityDate = null;
      // A repeated key reassigns its local each time, so the last value wins; two "group" entries
      // yield the second group.
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            contactId = contactIdAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            group = groupAdapter.fromJson(reader);
            continue;
          }
          case 2: {
            unwatchedVideoIds = unwatchedVideoIdsAdapter.fromJson(reader);
            continue;
          }
          case 3: {
            oldestUnwatchedVideo = oldestUnwatchedVideoAdapter.fromJson(reader);
            continue;
          }
          case 4: {
            mostRecentVideo = mostRecentVideoAdapter.fromJson(reader);
            continue;
          }
          case 5: {
            mostRecentActivityDate = mostRecentActivityDateAdapter.fromJson(reader);
            continue;
          }
          // -1 means the key is not in NAMES. The name is then read explicitly and its whole value
          // skipped, nested objects included, so the loop can move on to the next key.
          case -1: {
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      // The loop only exits once hasNext is false, which puts the reader after the last member as
      // endObject requires.
      reader.endObject();
      return new AutoValue_ThreadSummary(contactId,group,unwatchedVideoIds,oldestUnwatchedVideo,mostRecentVideo,mostRecentActivityDate);
    }

    @Override
    public void toJson(JsonWriter writer, ThreadSummary object) throws IOException {
      writer.beginObject();
      // Each field is emitted only when non-null, so a summary with no oldestUnwatchedVideo
      // produces an object without that key rather than one holding a JSON null.
      if (object.contactId() != null) {
        writer.name("contactId");
        contactIdAdapter.toJson(writer, object.contactId());
      }
      if (object.group() != null) {
        writer.name("group");
        groupAdapter.toJson(writer, object.group());
      }
      if (object.unwatchedVideoIds() != null) {
        writer.name("unwatchedVideoIds");
        unwatchedVideoIdsAdapter.toJson(writer, object.unwatchedVideoIds());
      }
      if (object.oldestUnwatchedVideo() != null) {
        writer.name("oldestUnwatchedVideo");
        oldestUnwatchedVideoAdapter.toJson(writer, object.oldestUnwatchedVideo());
      }
      if (object.mostRecentVideo() != null) {
        writer.name("mostRecentVideo");
        mostRecentVideoAdapter.toJson(writer, object.mostRecentVideo());
      }
      if (object.mostRecentActivityDate() != null) {
        writer.name("mostRecentActivityDate");
        mostRecentActivityDateAdapter.toJson(writer, object.mostRecentActivityDate());
      }
      writer.endObject();
    }
  }
}
