/*
 * Converts ThreadsResponse values (a flag, a token string and a list of thread summaries) to and
 * from JSON through Moshi. fromJson reads recognised keys into locals, skips unknown ones and
 * builds the instance at the end. The List<ThreadSummary> adapter converts each element with
 * whatever adapter Moshi supplies for ThreadSummary. Unlike the summary adapter, toJson writes all
 * three keys every time.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

final class AutoValue_ThreadsResponse extends $AutoValue_ThreadsResponse {
  AutoValue_ThreadsResponse(
      final boolean incrementalUpdate,
      final String incrementalToken,
      final List<ThreadSummary> threadSummaries) {
    super(incrementalUpdate, incrementalToken, threadSummaries);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<ThreadsResponse> {
    private static final String[] NAMES = {"incrementalUpdate","incrementalToken","threadSummaries"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Boolean> incrementalUpdateAdapter;

    private final JsonAdapter<String> incrementalTokenAdapter;

    private final JsonAdapter<List<ThreadSummary>> threadSummariesAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      // Looked up with the primitive boolean type, although the field is declared JsonAdapter<Boolean>.
      this.incrementalUpdateAdapter = moshi.adapter(boolean.class);
      this.incrementalTokenAdapter = moshi.adapter(String.class);
      this.threadSummariesAdapter = moshi.adapter(Types.newParameterizedType(List.class, ThreadSummary.class));
    }

    @Override
    public ThreadsResponse fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      // A missing "incrementalUpdate" key leaves the flag at the primitive default false, while
      // the token and list stay null.
      boolean incrementalUpdate = false;
      String incrementalToken = null;
      List<ThreadSummary> threadSummaries = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0: {
            // The adapter's Boolean result is unboxed into the primitive local.
            incrementalUpdate = incrementalUpdateAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            incrementalToken = incrementalTokenAdapter.fromJson(reader);
            continue;
          }
          case 2: {
            threadSummaries = threadSummariesAdapter.fromJson(reader);
            continue;
          }
          // Keys outside NAMES are read and their values skipped whole, so extra fields, nested or
          // not, do not stop parsing.
          case -1: {
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      reader.endObject();
      return new AutoValue_ThreadsResponse(incrementalUpdate,incrementalToken,threadSummaries);
    }

    @Override
    public void toJson(JsonWriter writer, ThreadsResponse object) throws IOException {
      writer.beginObject();
      // There are no null checks here: incrementalToken and threadSummaries are written even when
      // null, and the outcome is left to the String and list adapters.
      writer.name("incrementalUpdate");
      incrementalUpdateAdapter.toJson(writer, object.incrementalUpdate());
      writer.name("incrementalToken");
      incrementalTokenAdapter.toJson(writer, object.incrementalToken());
      writer.name("threadSummaries");
      threadSummariesAdapter.toJson(writer, object.threadSummaries());
      writer.endObject();
    }
  }
}
