/*
 * Serializes a transcript of text, keywords, subject, status and a confidence score to and from
 * JSON, through a Moshi adapter nested in a class whose constructor only forwards its five
 * arguments upward. Reading fills locals by key, skips unlisted keys and builds
 * AutoValue_Transcript. Writing emits each field only when it is non-null.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_Transcript extends $$AutoValue_Transcript {

  $AutoValue_Transcript(
      String text,
      String keywords,
      String subject,
      String status,
      Float confidence) {
    super(text, keywords, subject, status, confidence);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<Transcript> {
    /**
     * A name's position is the case number fromJson matches it to, so this array and the switch
     * must change in step.
     */
    private static final String[] NAMES = new String[]{"text", "keywords", "subject", "status", "confidence"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> textAdapter;
    private final JsonAdapter<String> keywordsAdapter;
    private final JsonAdapter<String> subjectAdapter;
    private final JsonAdapter<String> statusAdapter;
    private final JsonAdapter<Float> confidenceAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.textAdapter = moshi.adapter(String.class);
      this.keywordsAdapter = moshi.adapter(String.class);
      this.subjectAdapter = moshi.adapter(String.class);
      this.statusAdapter = moshi.adapter(String.class);
      this.confidenceAdapter = moshi.adapter(Float.class);
    }

    @Override
    public Transcript fromJson(JsonReader reader) throws IOException {
      String text = null;
      String keywords = null;
      String subject = null;
      String status = null;
      // Every field starts at null, including the boxed confidence, so an absent key stays
      // distinct from an explicit value such as 0; an empty object {} builds a transcript from
      // five nulls.
      Float confidence = null;
      reader.beginObject();
      while (reader.hasNext()) {
        int _index = reader.selectName(OPTIONS);
        switch (_index) {
          case -1: {
            // Skipping both the unknown name and its value keeps the reader aligned on the next
            // key.
            reader.skipName();
            reader.skipValue();

            break;
          }
          case 0: {
            text = textAdapter.fromJson(reader);

            break;
          }
          case 1: {
            keywords = keywordsAdapter.fromJson(reader);

            break;
          }
          case 2: {
            subject = subjectAdapter.fromJson(reader);

            break;
          }
          case 3: {
            status = statusAdapter.fromJson(reader);

            break;
          }
          case 4: {
            confidence = confidenceAdapter.fromJson(reader);

            break;
          }
          default: break;
        }
      }
      // The object is closed before construction so the reader ends just past it.
      reader.endObject();
      return new AutoValue_Transcript(
          text,
          keywords,
          subject,
          status,
          confidence
          );
    }

    @Override
    public void toJson(JsonWriter writer, Transcript value) throws IOException {
      writer.beginObject();
      // Every field is optional on output: an all-null transcript writes {}, and reading that back
      // gives five nulls again, so nulls round-trip.
      if (value.text() != null) {
      writer.name("text");
      textAdapter.toJson(writer, value.text());
      }

      if (value.keywords() != null) {
      writer.name("keywords");
      keywordsAdapter.toJson(writer, value.keywords());
      }

      if (value.subject() != null) {
      writer.name("subject");
      subjectAdapter.toJson(writer, value.subject());
      }

      if (value.status() != null) {
      writer.name("status");
      statusAdapter.toJson(writer, value.status());
      }

      if (value.confidence() != null) {
      writer.name("confidence");
      confidenceAdapter.toJson(writer, value.confidence());
      }

      writer.endObject();
    }
  }

}
