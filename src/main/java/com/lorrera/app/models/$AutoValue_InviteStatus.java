package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

abstract class $AutoValue_InviteStatus extends $$AutoValue_InviteStatus {

  $AutoValue_InviteStatus(
      String contactId,
      String inviteStatus) {
    super(contactId, inviteStatus);
  }

  public static final class MoshiJsonAdapter extends h<InviteStatus> {

    /**
     * Order fixes case 0 for contactId and case 1 for inviteStatus.
     */
    private static final String[] NAMES = new String[] {"contactId", "inviteStatus"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> contactIdAdapter;
    private final h<String> inviteStatusAdapter;

    public MoshiJsonAdapter(u moshi) {
      contactIdAdapter = moshi.a(String.class);
      inviteStatusAdapter = moshi.a(String.class);
    }

    @Override public InviteStatus fromJson(l reader) throws IOException {
      // Either key missing from the input leaves its value null.
      String contactId = null;
      String inviteStatus = null;

      reader.e();
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0:
            contactId = contactIdAdapter.fromJson(reader);
            break;
          case 1:
            inviteStatus = inviteStatusAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
        }
      }
      reader.f();
      return new AutoValue_InviteStatus(contactId, inviteStatus);
    }

    @Override public void toJson(r writer, InviteStatus value) throws IOException {
      writer.c();
      // Both keys are always written, whether or not their values are null.
      writer.b("contactId");
      contactIdAdapter.toJson(writer, value.contactId());
      writer.b("inviteStatus");
      inviteStatusAdapter.toJson(writer, value.inviteStatus());
      writer.d();
    }
  }
}
