package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Reaction on a media item, with JSON conversion; createDate uses whatever adapter the moshi
 * instance supplies for DateTime.
 */
final class AutoValue_MediaReaction extends $AutoValue_MediaReaction {

  AutoValue_MediaReaction(
      String id,
      String mediaId,
      String contactId,
      String type,
      DateTime createDate) {
    super(id, mediaId, contactId, type, createDate);
  }

  public static final class MoshiJsonAdapter extends h<MediaReaction> {

    /**
     * Case numbers in fromJson are indexes into this array; add new names at the end, or renumber
     * the cases.
     */
    private static final String[] NAMES = {"id", "mediaId", "contactId", "type", "createDate"};
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> idAdapter;
    private final h<String> mediaIdAdapter;
    private final h<String> contactIdAdapter;
    private final h<String> typeAdapter;
    private final h<DateTime> createDateAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.idAdapter = moshi.a(String.class);
      this.mediaIdAdapter = moshi.a(String.class);
      this.contactIdAdapter = moshi.a(String.class);
      this.typeAdapter = moshi.a(String.class);
      this.createDateAdapter = moshi.a(DateTime.class);
    }

    @Override
    public MediaReaction fromJson(l reader) throws IOException {
      reader.e();
      // Absent keys leave the field null; nothing here checks that a key was present.
      String id = null;
      String mediaId = null;
      String contactId = null;
      String type = null;
      DateTime createDate = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
	  case 0:
            id = this.idAdapter.fromJson(reader);
            break;
          case 1:
            mediaId = this.mediaIdAdapter.fromJson(reader);
            break;
          case 2:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 3:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 4:
            createDate = this.createDateAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
            break;
        }
      }
      reader.f();
      return new AutoValue_MediaReaction(
        id,
        mediaId,
        contactId,
        type,
        createDate);
    }

    @Override
    public void toJson(r writer, MediaReaction value) throws IOException {
      // All five fields are written whether or not they are null, unlike Link, which leaves out
      // its null unfurl fields.
      writer.c();
      writer.b("id");
      this.idAdapter.toJson(writer, value.id());
      writer.b("mediaId");
      this.mediaIdAdapter.toJson(writer, value.mediaId());
      writer.b("contactId");
      this.contactIdAdapter.toJson(writer, value.contactId());
      writer.b("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.b("createDate");
      this.createDateAdapter.toJson(writer, value.createDate());
      writer.d();
    }
  }

}
