package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

final class AutoValue_VideoWatchStatus extends $AutoValue_VideoWatchStatus {
  AutoValue_VideoWatchStatus(
      final double positionSeconds,
      final boolean complete) {
    super(positionSeconds, complete);
  }

  /**
   * Both properties are primitives and are always written.
   */
  public static final class MoshiJsonAdapter extends h<VideoWatchStatus> {
    private static final String[] NAMES = {"positionSeconds","complete"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<Double> positionSecondsAdapter;

    private final h<Boolean> completeAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.positionSecondsAdapter = moshi.a(double.class);
      this.completeAdapter = moshi.a(boolean.class);
    }

    @Override
    public VideoWatchStatus fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // Absent keys fall back to 0.0 and false. For example, {"complete":true} reads as position
      // 0.0 with complete true, and a missing position cannot be told from an explicit zero.
      double positionSeconds = 0.0D;
      boolean complete = false;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0: {
            // A null result from the adapter throws NullPointerException when unboxed here.
            positionSeconds = positionSecondsAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            complete = completeAdapter.fromJson(reader);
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
      return new AutoValue_VideoWatchStatus(positionSeconds,complete);
    }

    @Override
    public void toJson(r writer, VideoWatchStatus object) throws IOException {
      writer.c();
      writer.b("positionSeconds");
      positionSecondsAdapter.toJson(writer, object.positionSeconds());
      writer.b("complete");
      completeAdapter.toJson(writer, object.complete());
      writer.d();
    }
  }
}
