package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

/**
 * Mention of a contact inside a text, with its offset in that text.
 */
final class AutoValue_Mention extends $AutoValue_Mention {

  AutoValue_Mention(
      String contactId,
      String mentionText,
      Integer textOffset) {
    super(contactId, mentionText, textOffset);
  }

  public static final class MoshiJsonAdapter extends h<Mention> {

    private static final String[] NAMES = {"contactId", "mentionText", "textOffset"};
    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;
    private final h<String> mentionTextAdapter;
    /**
     * Integer rather than int, so textOffset can stay null when the key is absent, unlike position
     * in MediaReactionType.
     */
    private final h<Integer> textOffsetAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.contactIdAdapter = moshi.a(String.class);
      this.mentionTextAdapter = moshi.a(String.class);
      this.textOffsetAdapter = moshi.a(Integer.class);
    }

    @Override
    public Mention fromJson(l reader) throws IOException {
      reader.e();
      String contactId = null;
      String mentionText = null;
      // All fields start null and stay null if their key never appears.
      Integer textOffset = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
	  case 0:
            contactId = this.contactIdAdapter.fromJson(reader);
            break;
          case 1:
            mentionText = this.mentionTextAdapter.fromJson(reader);
            break;
          case 2:
            textOffset = this.textOffsetAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
            break;
        }
      }
      reader.f();
      return new AutoValue_Mention(
        contactId,
        mentionText,
        textOffset);
    }

    @Override
    public void toJson(r writer, Mention value) throws IOException {
      // All three keys are written whether or not their value is null.
      writer.c();
      writer.b("contactId");
      this.contactIdAdapter.toJson(writer, value.contactId());
      writer.b("mentionText");
      this.mentionTextAdapter.toJson(writer, value.mentionText());
      writer.b("textOffset");
      this.textOffsetAdapter.toJson(writer, value.textOffset());
      writer.d();
    }
  }

}
