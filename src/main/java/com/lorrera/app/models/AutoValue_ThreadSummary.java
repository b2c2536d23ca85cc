package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;
import com.squareup.b.x;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Value type for one thread's summary. Its six properties go to the superclass constructor in this
 * order.
 */
final class AutoValue_ThreadSummary extends $AutoValue_ThreadSummary {
  AutoValue_ThreadSummary(
      final String contactId,
      final VideoGroup group,
      final List<String> unwatchedVideoIds,
      final Video oldestUnwatchedVideo,
      final Video mostRecentVideo,
      final DateTime mostRecentActivityDate) {
    super(contactId, group, unwatchedVideoIds, oldestUnwatchedVideo, mostRecentVideo, mostRecentActivityDate);
  }

  /**
   * Every property is optional in both directions. A missing key reads as null, and a null
   * property is left out on write, so nulls round-trip as absent keys.
   */
  public static final class MoshiJsonAdapter extends h<ThreadSummary> {
    /**
     * The case numbers in fromJson follow this order, and OPTIONS is built from it. Inserting or
     * reordering a name without renumbering the cases sends values into the wrong fields.
     */
    private static final String[] NAMES = {"contactId","group","unwatchedVideoIds","oldestUnwatchedVideo","mostRecentVideo","mostRecentActivityDate"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;

    private final h<VideoGroup> groupAdapter;

    private final h<List<String>> unwatchedVideoIdsAdapter;

    private final h<Video> oldestUnwatchedVideoAdapter;

    private final h<Video> mostRecentVideoAdapter;

    private final h<DateTime> mostRecentActivityDateAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.contactIdAdapter = moshi.a(String.class);
      this.groupAdapter = moshi.a(VideoGroup.class);
      this.unwatchedVideoIdsAdapter = moshi.a(x.a(List.class, String.class));
      this.oldestUnwatchedVideoAdapter = moshi.a(Video.class);
      this.mostRecentVideoAdapter = moshi.a(Video.class);
      this.mostRecentActivityDateAdapter = moshi.a(DateTime.class);
    }

    @Override
    public ThreadSummary fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // Each field starts null, so a key absent from the input reaches the constructor as null. A
      // key repeated in the input keeps its last value.
      String contactId = null;
      VideoGroup group = null;
      List<String> unwatchedVideoIds = null;
      Video oldestUnwatchedVideo = null;
      Video mostRecentVideo = null;
      DateTime mostRecentActivityDate = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0: {
            contactId = contactIdAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            group = groupAdapter.fromJson(reader);
            continue;
          }
          case 2: {
            unwatchedVideoIds = unwatchedVideoIdsAdapter.fromJson(reader);
            continue;
          }
          case 3: {
            oldestUnwatchedVideo = oldestUnwatchedVideoAdapter.fromJson(reader);
            continue;
          }
          case 4: {
            mostRecentVideo = mostRecentVideoAdapter.fromJson(reader);
            continue;
          }
          case 5: {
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
      return new AutoValue_ThreadSummary(contactId,group,unwatchedVideoIds,oldestUnwatchedVideo,mostRecentVideo,mostRecentActivityDate);
    }

    @Override
    public void toJson(r writer, ThreadSummary object) throws IOException {
      // Keys are written in NAMES order, and only for non-null properties.
      writer.c();
      if (object.contactId() != null) {
        writer.b("contactId");
        contactIdAdapter.toJson(writer, object.contactId());
      }
      if (object.group() != null) {
        writer.b("group");
        groupAdapter.toJson(writer, object.group());
      }
      if (object.unwatchedVideoIds() != null) {
        writer.b("unwatchedVideoIds");
        unwatchedVideoIdsAdapter.toJson(writer, object.unwatchedVideoIds());
      }
      if (object.oldestUnwatchedVideo() != null) {
        writer.b("oldestUnwatchedVideo");
        oldestUnwatchedVideoAdapter.toJson(writer, object.oldestUnwatchedVideo());
      }
      if (object.mostRecentVideo() != null) {
        writer.b("mostRecentVideo");
        mostRecentVideoAdapter.toJson(writer, object.mostRecentVideo());
      }
      if (object.mostRecentActivityDate() != null) {
        writer.b("mostRecentActivityDate");
        mostRecentActivityDateAdapter.toJson(writer, object.mostRecentActivityDate());
      }
      writer.d();
    }
  }
}
