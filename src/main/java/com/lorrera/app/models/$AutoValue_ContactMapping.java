package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

abstract class $AutoValue_ContactMapping extends $$AutoValue_ContactMapping {

  $AutoValue_ContactMapping(String contactId) {
    super(contactId);
  }

  /**
   * If the input has no contactId key, contactId stays null.
   */
  public static final class MoshiJsonAdapter extends h<ContactMapping> {

    private static final String[] NAMES = new String[] {"contactId"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;

    public MoshiJsonAdapter(u moshi) {
      contactIdAdapter = moshi.a(String.class);
    }

    @Override public ContactMapping fromJson(l reader) throws IOException {
      String contactId = null;

      reader.e();
      while (reader.g()) {
        // Case numbers are positions in NAMES. Reordering NAMES without changing the cases sends
        // values to the wrong property.
        switch (reader.a(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
        }
      }
      reader.f();
      return new AutoValue_ContactMapping(contactId);
    }

    @Override public void toJson(r writer, ContactMapping value) throws IOException {
      writer.c();
      // The key is always written, whatever value contactId holds.
      writer.b("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      writer.d();
    }
  }
}
