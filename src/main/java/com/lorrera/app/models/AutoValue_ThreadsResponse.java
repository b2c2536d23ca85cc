package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;
import com.squareup.b.x;

import java.io.IOException;
import java.util.List;

final class AutoValue_ThreadsResponse extends $AutoValue_ThreadsResponse {
  AutoValue_ThreadsResponse(
      final boolean incrementalUpdate,
      final String incrementalToken,
      final List<ThreadSummary> threadSummaries) {
    super(incrementalUpdate, incrementalToken, threadSummaries);
  }

  /**
   * Unlike the ThreadSummary adapter, toJson writes all three keys with no null checks, so a null
   * token or list goes to its adapter as is.
   */
  public static final class MoshiJsonAdapter extends h<ThreadsResponse> {
    private static final String[] NAMES = {"incrementalUpdate","incrementalToken","threadSummaries"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<Boolean> incrementalUpdateAdapter;

    private final h<String> incrementalTokenAdapter;

    private final h<List<ThreadSummary>> threadSummariesAdapter;

    public MoshiJsonAdapter(u moshi) {
      // Looked up with the primitive boolean type, although the field is declared h<Boolean>.
      this.incrementalUpdateAdapter = moshi.a(boolean.class);
      this.incrementalTokenAdapter = moshi.a(String.class);
      this.threadSummariesAdapter = moshi.a(x.a(List.class, ThreadSummary.class));
    }

    @Override
    public ThreadsResponse fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // Stays false when the key is absent, so a missing flag and an explicit false read the same.
      boolean incrementalUpdate = false;
      String incrementalToken = null;
      List<ThreadSummary> threadSummaries = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0: {
            // If the adapter returns null, unboxing it into the primitive throws
            // NullPointerException.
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
          case -1: {
            reader.i();
            reader.p();
            continue;
          }
        }
      }
      reader.f();
      return new AutoValue_ThreadsResponse(incrementalUpdate,incrementalToken,threadSummaries);
    }

    @Override
    public void toJson(r writer, ThreadsResponse object) throws IOException {
      writer.c();
      writer.b("incrementalUpdate");
      incrementalUpdateAdapter.toJson(writer, object.incrementalUpdate());
      writer.b("incrementalToken");
      incrementalTokenAdapter.toJson(writer, object.incrementalToken());
      writer.b("threadSummaries");
      threadSummariesAdapter.toJson(writer, object.threadSummaries());
      writer.d();
    }
  }
}
