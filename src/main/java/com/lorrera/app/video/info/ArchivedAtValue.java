/*
 * Concrete ArchivedAt value plus a Moshi adapter that maps it to and from a JSON object with a
 * single "archivedAt" key. fromJson and toJson hand off to readArchivedAt and writeArchivedAt. The
 * DateTime inside is read and written by the DateTime adapter that the given Moshi instance
 * supplies, which is looked up once in the adapter's constructor.
 */
package com.lorrera.app.video.info;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.joda.time.DateTime;

final class ArchivedAtValue extends $AutoValue_ArchivedAt {

    ArchivedAtValue(DateTime archivedAt) {
        super(archivedAt);
    }

    public static final class ArchivedAtJsonAdapter extends JsonAdapter<ArchivedAt> {

        private static final String[] FIELD_NAMES = new String[] {
            "archivedAt"
        };
        /**
         * Index 0 of these options is "archivedAt", which is the case 0 branch in readArchivedAt.
         */
        private static final JsonReader.Options OPTIONS = JsonReader.Options.of(FIELD_NAMES);
        private final JsonAdapter<DateTime> dateTimeAdapter;

        @Override()
        public ArchivedAt fromJson(JsonReader reader) throws IOException {
            return readArchivedAt(reader);
        }

        @Override()
        public void toJson(JsonWriter writer, ArchivedAt value) throws IOException {
            writeArchivedAt(writer, value);
        }

        public ArchivedAtJsonAdapter(Moshi moshi) {
            this.dateTimeAdapter = moshi.adapter(DateTime.class);
        }

        public ArchivedAt readArchivedAt(JsonReader reader) throws IOException {

            reader.beginObject();
            DateTime archivedAt = null;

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
                        // A repeated "archivedAt" key keeps its last value, and with no such key
                        // at all, null is passed to the constructor.
                        archivedAt = dateTimeAdapter.fromJson(reader);
                        break;
                    default:
                        break;
                }
            }
            reader.endObject();
            return new ArchivedAtValue(archivedAt);
        }

        public void writeArchivedAt(JsonWriter writer, ArchivedAt value) throws IOException {
            writer.beginObject();
            writer.name("archivedAt");
            dateTimeAdapter.toJson(writer, value.getArchivedAt());
            writer.endObject();
        }

    }

}
