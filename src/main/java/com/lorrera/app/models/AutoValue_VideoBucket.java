/*
 * Converts VideoBucket values (a contact id, a list of videos, a group and an activity date) to
 * and from JSON objects with Moshi. The adapter looks up each field's adapter once in its
 * constructor. fromJson gathers recognised keys into locals, skips the others and then builds the
 * bucket, while toJson writes only the non-null fields. Each video and the nested group are
 * handled by whatever adapters Moshi returns for those types, so their JSON shape depends on those
 * adapters.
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

final class AutoValue_VideoBucket extends $AutoValue_VideoBucket {
  AutoValue_VideoBucket(
      final String contactId,
      final List<Video> videos,
      final VideoGroup group,
      final DateTime mostRecentActivityDate) {
    super(contactId, videos, group, mostRecentActivityDate);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<VideoBucket> {
    /**
     * These indices are the case labels in fromJson: contactId 0, videos 1, group 2,
     * mostRecentActivityDate 3. Reordering this array without renumbering the cases would store
     * values in the wrong fields.
     */
    private static final String[] NAMES = {"contactId","videos","group","mostRecentActivityDate"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> contactIdAdapter;

    private final JsonAdapter<List<Video>> videosAdapter;

    private final JsonAdapter<VideoGroup> groupAdapter;

    private final JsonAdapter<DateTime> mostRecentActivityDateAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.contactIdAdapter = moshi.adapter(String.class);
      this.videosAdapter = moshi.adapter(Types.newParameterizedType(List.class, Video.class));
      this.groupAdapter = moshi.adapter(VideoGroup.class);
      this.mostRecentActivityDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public VideoBucket fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String contactId = null;
      // A missing "videos" key leaves the list null, not empty, so code using the bucket has to
      // allow for null.
      List<Video> videos = null;
      VideoGroup group = null;
      DateTime mostRecentActivityDate = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            contactId = contactIdAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            videos = videosAdapter.fromJson(reader);
            continue;
          }
          case 2: {
            group = groupAdapter.fromJson(reader);
            continue;
          }
          case 3: {
            mostRecentActivityDate = mostRecentActivityDateAdapter.fromJson(reader);
            continue;
          }
          // Unrecognised keys are consumed by name and their values skipped whole, keeping the
          // reader aligned on the next key.
          case -1: {
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      reader.endObject();
      return new AutoValue_VideoBucket(contactId,videos,group,mostRecentActivityDate);
    }

    @Override
    public void toJson(JsonWriter writer, VideoBucket object) throws IOException {
      writer.beginObject();
      // Null fields are omitted entirely; when that output is read back, the absent key again
      // yields null, so nulls survive a round trip.
      if (object.contactId() != null) {
        writer.name("contactId");
        contactIdAdapter.toJson(writer, object.contactId());
      }
      if (object.videos() != null) {
        writer.name("videos");
        videosAdapter.toJson(writer, object.videos());
      }
      if (object.group() != null) {
        writer.name("group");
        groupAdapter.toJson(writer, object.group());
      }
      if (object.mostRecentActivityDate() != null) {
        writer.name("mostRecentActivityDate");
        mostRecentActivityDateAdapter.toJson(writer, object.mostRecentActivityDate());
      }
      writer.endObject();
    }
  }
}
