package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;
import com.squareup.b.x;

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

  /**
   * Every property is optional. Missing keys read as null and null properties are not written. A
   * bucket holding only contactId "c1" writes {"contactId":"c1"} and reads back with videos, group
   * and date null.
   */
  public static final class MoshiJsonAdapter extends h<VideoBucket> {
    private static final String[] NAMES = {"contactId","videos","group","mostRecentActivityDate"};

    /**
     * The case numbers in fromJson follow NAMES order; change both together.
     */
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;

    private final h<List<Video>> videosAdapter;

    private final h<VideoGroup> groupAdapter;

    private final h<DateTime> mostRecentActivityDateAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.contactIdAdapter = moshi.a(String.class);
      this.videosAdapter = moshi.a(x.a(List.class, Video.class));
      this.groupAdapter = moshi.a(VideoGroup.class);
      this.mostRecentActivityDateAdapter = moshi.a(DateTime.class);
    }

    @Override
    public VideoBucket fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      String contactId = null;
      List<Video> videos = null;
      VideoGroup group = null;
      DateTime mostRecentActivityDate = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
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
          case -1: {
            reader.i();
            reader.p();
            continue;
          }
        }
      }
      reader.f();
      return new AutoValue_VideoBucket(contactId,videos,group,mostRecentActivityDate);
    }

    @Override
    public void toJson(r writer, VideoBucket object) throws IOException {
      writer.c();
      if (object.contactId() != null) {
        writer.b("contactId");
        contactIdAdapter.toJson(writer, object.contactId());
      }
      if (object.videos() != null) {
        writer.b("videos");
        videosAdapter.toJson(writer, object.videos());
      }
      if (object.group() != null) {
        writer.b("group");
        groupAdapter.toJson(writer, object.group());
      }
      if (object.mostRecentActivityDate() != null) {
        writer.b("mostRecentActivityDate");
        mostRecentActivityDateAdapter.toJson(writer, object.mostRecentActivityDate());
      }
      writer.d();
    }
  }
}
