package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

final class AutoValue_VideoMetadata extends $AutoValue_VideoMetadata {
  AutoValue_VideoMetadata(final VideoWatchStatus watchStatus) {
    super(watchStatus);
  }

  /**
   * watchStatus is always written, null or not. A missing key reads back as null.
   */
  public static final class MoshiJsonAdapter extends h<VideoMetadata> {
    private static final String[] NAMES = {"watchStatus"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<VideoWatchStatus> watchStatusAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.watchStatusAdapter = moshi.a(VideoWatchStatus.class);
    }

    @Override
    public VideoMetadata fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // If the input has no watchStatus key, the result holds null.
      VideoWatchStatus watchStatus = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0: {
            watchStatus = watchStatusAdapter.fromJson(reader);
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
      return new AutoValue_VideoMetadata(watchStatus);
    }

    @Override
    public void toJson(r writer, VideoMetadata object) throws IOException {
      writer.c();
      writer.b("watchStatus");
      watchStatusAdapter.toJson(writer, object.watchStatus());
      writer.d();
    }
  }
}
