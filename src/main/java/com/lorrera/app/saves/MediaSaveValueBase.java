/*
 * Converts MediaSave to and from a JSON object with Moshi. The adapter looks up one delegate
 * adapter per field from the given Moshi instance. fromJson and toJson forward to readMediaSave
 * and writeMediaSave, and reads produce a MediaSaveParcelable. The abstract class itself only
 * passes constructor arguments through to MediaSaveValue.
 */
package com.lorrera.app.saves;

import com.lorrera.app.models.Video;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

abstract class MediaSaveValueBase extends MediaSaveValue {
    MediaSaveValueBase(String id, String contactId, String mediaId, DateTime savedAt, Video media) {
        super(id, contactId, mediaId, savedAt, media);
    }

    public static final class MediaSaveJsonAdapter extends JsonAdapter<MediaSave> {

        /**
         * The order of NAMES sets the indexes that selectName returns in readMediaSave and the
         * indexes writeMediaSave uses, so entries must not be reordered without updating both.
         */
        private static final String[] NAMES = {"id", "contactId", "mediaId", "savedAt", "media"};
        private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

        private final JsonAdapter<String> idAdapter;
        private final JsonAdapter<String> contactIdAdapter;
        private final JsonAdapter<String> mediaIdAdapter;
        private final JsonAdapter<DateTime> savedAtAdapter;
        private final JsonAdapter<Video> mediaAdapter;

        public MediaSaveJsonAdapter(Moshi moshi) {
            this.idAdapter = moshi.adapter(String.class);
            this.contactIdAdapter = moshi.adapter(String.class);
            this.mediaIdAdapter = moshi.adapter(String.class);
            this.savedAtAdapter = moshi.adapter(DateTime.class);
            this.mediaAdapter = moshi.adapter(Video.class);
        }

        /**
         * Reads properties in any order and keeps the last value when a name repeats. A required
         * property that is absent stays null and makes the constructor throw NullPointerException,
         * while an absent media simply stays null.
         */
        public MediaSave readMediaSave(JsonReader reader) throws IOException {
            reader.beginObject();
            String idJson = null;
            String contactIdJson = null;
            String mediaIdJson = null;
            DateTime savedAtJson = null;
            Video mediaJson = null;
            while (reader.hasNext()) {
                switch (reader.selectName(OPTIONS)) {
                    case 0:
                        idJson = this.idAdapter.fromJson(reader);
                        break;
                    case 1:
                        contactIdJson = this.contactIdAdapter.fromJson(reader);
                        break;
                    case 2:
                        mediaIdJson = this.mediaIdAdapter.fromJson(reader);
                        break;
                    case 3:
                        savedAtJson = this.savedAtAdapter.fromJson(reader);
                        break;
                    case 4:
                        mediaJson = this.mediaAdapter.fromJson(reader);
                        break;
                    case -1:
                        // Unknown property: skip its name and value.
                        reader.nextName();
                        reader.skipValue();
                        break;
                    default:
                        break;
                }
            }
            reader.endObject();
            return new MediaSaveParcelable(idJson, contactIdJson, mediaIdJson, savedAtJson, mediaJson);
        }

        /**
         * Always writes id, contactId, mediaId and savedAt, but leaves out the media name entirely
         * when it is null. readMediaSave treats the missing name as null media, so a round trip
         * gives the same result.
         */
        public void writeMediaSave(JsonWriter writer, MediaSave object) throws IOException {
            writer.beginObject();
            writer.name(NAMES[0]);
            this.idAdapter.toJson(writer, object.id());
            writer.name(NAMES[1]);
            this.contactIdAdapter.toJson(writer, object.contactId());
            writer.name(NAMES[2]);
            this.mediaIdAdapter.toJson(writer, object.mediaId());
            writer.name(NAMES[3]);
            this.savedAtAdapter.toJson(writer, object.savedAt());
            if (object.media() != null) {
                writer.name(NAMES[4]);
                this.mediaAdapter.toJson(writer, object.media());
            }
            writer.endObject();
        }

        @Override
        public MediaSave fromJson(JsonReader reader) throws IOException {
            return this.readMediaSave(reader);
        }

        @Override
        public void toJson(JsonWriter writer, MediaSave object) throws IOException {
            this.writeMediaSave(writer, object);
        }
    }
}
