package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Reaction carrying an emoji and a creation time.
 */
final class AutoValue_Reaction extends $AutoValue_Reaction {

  AutoValue_Reaction(
      String contactId,
      String type,
      String emoji,
      DateTime createDate) {
    super(contactId, type, emoji, createDate);
  }

  public static final class MoshiJsonAdapter extends h<Reaction> {

    private static final String[] NAMES = {"contactId", "type", "emoji", "createDate"};
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;
    private final h<String> typeAdapter;
    private final h<String> emojiAdapter;
    private final h<DateTime> createDateAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.contactIdAdapter = moshi.a(String.class);
      this.typeAdapter = moshi.a(String.class);
      this.emojiAdapter = moshi.a(String.class);
      this.createDateAdapter = moshi.a(DateTime.class);
    }

    @Override
    public Reaction fromJson(l reader) throws IOException {
      reader.e();
      String contactId = null;
      String type = null;
      String emoji = null;
      DateTime createDate = null;
      // Cases follow NAMES order; unknown keys are skipped.
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
	  case 0:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 1:
            type = this.typeAdapter.fromJson(reader);
            break;
          case 2:
            emoji = this.emojiAdapter.fromJson(reader);
            break;
          case 3:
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
      return new AutoValue_Reaction(
        contactId,
        type,
        emoji,
        createDate);
    }

    @Override
    public void toJson(r writer, Reaction value) throws IOException {
      writer.c();
      // contactId is the only optional key on output. It is omitted when null, and fromJson then
      // leaves it null.
      if (value.contactId() != null) {
        writer.b("contactId");
        this.contactIdAdapter.toJson(writer, value.contactId());
      }
      // type, emoji and createDate are written whether or not they are null.
      writer.b("type");
      this.typeAdapter.toJson(writer, value.type());
      writer.b("emoji");
      this.emojiAdapter.toJson(writer, value.emoji());
      writer.b("createDate");
      this.createDateAdapter.toJson(writer, value.createDate());
      writer.d();
    }
  }

}
