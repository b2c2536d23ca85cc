package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

abstract class $AutoValue_InvitableContact extends $$AutoValue_InvitableContact {

  /**
   * Only passes the values up. This class adds no checks of its own.
   */
  $AutoValue_InvitableContact(
      String contactId,
      String fullName,
      String largePictureUrl,
      String phone,
      String email,
      String displayProperty) {
    super(contactId, fullName, largePictureUrl, phone, email, displayProperty);
  }

  public static final class MoshiJsonAdapter extends h<InvitableContact> {

    /**
     * This order fixes the case numbers 0 to 5 in fromJson. Keep the two in step.
     */
    private static final String[] NAMES = new String[] {"contactId", "fullName", "largePictureUrl", "phone", "email", "displayProperty"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;
    private final h<String> fullNameAdapter;
    private final h<String> largePictureUrlAdapter;
    private final h<String> phoneAdapter;
    private final h<String> emailAdapter;
    private final h<String> displayPropertyAdapter;

    public MoshiJsonAdapter(u moshi) {
      contactIdAdapter = moshi.a(String.class);
      fullNameAdapter = moshi.a(String.class);
      largePictureUrlAdapter = moshi.a(String.class);
      phoneAdapter = moshi.a(String.class);
      emailAdapter = moshi.a(String.class);
      displayPropertyAdapter = moshi.a(String.class);
    }

    @Override public InvitableContact fromJson(l reader) throws IOException {
      // A key absent from the input leaves its property null, and that null goes to the
      // constructor unchanged.
      String contactId = null;
      String fullName = null;
      String largePictureUrl = null;
      String phone = null;
      String email = null;
      String displayProperty = null;

      reader.e();
      while (reader.g()) {
        // A repeated key overwrites the earlier value, so the last one read wins.
        switch (reader.a(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          case 1:
            fullName = fullNameAdapter.fromJson(reader);
            break;
          case 2:
            largePictureUrl = largePictureUrlAdapter.fromJson(reader);
            break;
          case 3:
            phone = phoneAdapter.fromJson(reader);
            break;
          case 4:
            email = emailAdapter.fromJson(reader);
            break;
          case 5:
            displayProperty = displayPropertyAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
        }
      }
      reader.f();
      return new AutoValue_InvitableContact(contactId, fullName, largePictureUrl, phone, email, displayProperty);
    }

    @Override public void toJson(r writer, InvitableContact value) throws IOException {
      writer.c();
      // contactId and displayProperty keys are always written.
      writer.b("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      // fullName, largePictureUrl, phone and email are left out when null. Reading the output back
      // yields null for them again.
      if (value.fullName() != null) {
      writer.b("fullName");
      fullNameAdapter.toJson(writer, value.fullName());
      }
      if (value.largePictureUrl() != null) {
      writer.b("largePictureUrl");
      largePictureUrlAdapter.toJson(writer, value.largePictureUrl());
      }
      if (value.phone() != null) {
      writer.b("phone");
      phoneAdapter.toJson(writer, value.phone());
      }
      if (value.email() != null) {
      writer.b("email");
      emailAdapter.toJson(writer, value.email());
      }
      writer.b("displayProperty");
      displayPropertyAdapter.toJson(writer, value.displayProperty());
      writer.d();
    }
  }
}
