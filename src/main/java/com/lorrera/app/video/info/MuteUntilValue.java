/*
 * Concrete MuteUntil value plus a Moshi adapter that maps it to and from a JSON object with a
 * single "until" key. fromJson and toJson hand off to readUntil and writeUntil. The DateTime
 * itself is read and written by the DateTime adapter that the Moshi instance supplies, looked up
 * once in the adapter's constructor. Construction goes through MuteUntilBase, so every instance
 * holds a non-null time.
 */
package com.lorrera.app.video.info;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

final class MuteUntilValue extends MuteUntilBase {

    MuteUntilValue(DateTime until) {
        super(until);
    }

    public static final class MuteUntilJsonAdapter extends JsonAdapter<MuteUntil> {

        private static final String[] FIELD_NAMES = new String[] {
            "until"
        };
        private static final JsonReader.Options OPTIONS = JsonReader.Options.of(FIELD_NAMES);
        private final JsonAdapter<DateTime> dateTimeAdapter;

        @Override()
        public MuteUntil fromJson(JsonReader reader) throws IOException {
            return readUntil(reader);
        }

        @Override()
        public void toJson(JsonWriter writer, MuteUntil value) throws IOException {
            writeUntil(writer, value);
        }

        public MuteUntilJsonAdapter(Moshi moshi) {
            this.dateTimeAdapter = moshi.adapter(DateTime.class);
        }

        public MuteUntil readUntil(JsonReader reader) throws IOException {

            reader.beginObject();
            DateTime until = null;

            while (reader.hasNext()) {
                switch (reader.selectName(OPTIONS)) {
                    // selectName returns -1 without consuming an unmatched name, so nextName must
                    // read the name before skipValue can skip its value.
                    case -1:
                        // Unknown name: skip it together with its value
                        reader.nextName();
                        reader.skipValue();
                        break;
                    case 0:
                        // A repeated "until" key keeps its last value.
                        until = dateTimeAdapter.fromJson(reader);
                        break;
                    default:
                        break;
                }
            }
            reader.endObject();
            // If no "until" key was read, or it decoded to null, this constructor throws
            // NullPointerException("Null until"), so the JSON object must carry the key.
            return new MuteUntilValue(until);
        }

        public void writeUntil(JsonWriter writer, MuteUntil value) throws IOException {
            writer.beginObject();
            writer.name("until");
            dateTimeAdapter.toJson(writer, value.getUntil());
            writer.endObject();
        }

    }

}
