package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;
import com.squareup.b.x;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

final class AutoValue_VideoGroup extends $AutoValue_VideoGroup {
  AutoValue_VideoGroup(
      final String id,
      final String name,
      final String organization,
      final String ownerContactId,
      final boolean muted,
      final List<String> members,
      final DateTime createDate) {
    super(id, name, organization, ownerContactId, muted, members, createDate);
  }

  /**
   * Write rules differ per property. id, muted and createDate are always written, even when id or
   * createDate is null. name, organization, ownerContactId and members are skipped when null.
   */
  public static final class MoshiJsonAdapter extends h<VideoGroup> {
    private static final String[] NAMES = {"id","name","organization","ownerContactId","muted","members","createDate"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> idAdapter;

    private final h<String> nameAdapter;

    private final h<String> organizationAdapter;

    private final h<String> ownerContactIdAdapter;

    private final h<Boolean> mutedAdapter;

    private final h<List<String>> membersAdapter;

    private final h<DateTime> createDateAdapter;

    public MoshiJsonAdapter(u moshi) {
      this.idAdapter = moshi.a(String.class);
      this.nameAdapter = moshi.a(String.class);
      this.organizationAdapter = moshi.a(String.class);
      this.ownerContactIdAdapter = moshi.a(String.class);
      // Primitive boolean lookup. muted stays false when the key is absent from the input.
      this.mutedAdapter = moshi.a(boolean.class);
      this.membersAdapter = moshi.a(x.a(List.class, String.class));
      this.createDateAdapter = moshi.a(DateTime.class);
    }

    @Override
    public VideoGroup fromJson(com.squareup.b.l reader) throws IOException {
      reader.e();
      // id and createDate are not required on read. Absent keys reach the constructor as null,
      // even though toJson always emits them.
      String id = null;
      String name = null;
      String organization = null;
      String ownerContactId = null;
      boolean muted = false;
      List<String> members = null;
      DateTime createDate = null;
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0: {
            id = idAdapter.fromJson(reader);
            continue;
          }
          case 1: {
            name = nameAdapter.fromJson(reader);
            continue;
          }
          case 2: {
            organization = organizationAdapter.fromJson(reader);
            continue;
          }
          case 3: {
            ownerContactId = ownerContactIdAdapter.fromJson(reader);
            continue;
          }
          case 4: {
            // A null from the adapter throws NullPointerException when unboxed into the primitive.
            muted = mutedAdapter.fromJson(reader);
            continue;
          }
          case 5: {
            members = membersAdapter.fromJson(reader);
            continue;
          }
          case 6: {
            createDate = createDateAdapter.fromJson(reader);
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
      return new AutoValue_VideoGroup(id,name,organization,ownerContactId,muted,members,createDate);
    }

    @Override
    public void toJson(r writer, VideoGroup object) throws IOException {
      writer.c();
      writer.b("id");
      idAdapter.toJson(writer, object.id());
      if (object.name() != null) {
        writer.b("name");
        nameAdapter.toJson(writer, object.name());
      }
      if (object.organization() != null) {
        writer.b("organization");
        organizationAdapter.toJson(writer, object.organization());
      }
      if (object.ownerContactId() != null) {
        writer.b("ownerContactId");
        ownerContactIdAdapter.toJson(writer, object.ownerContactId());
      }
      writer.b("muted");
      mutedAdapter.toJson(writer, object.muted());
      if (object.members() != null) {
        writer.b("members");
        membersAdapter.toJson(writer, object.members());
      }
      writer.b("createDate");
      createDateAdapter.toJson(writer, object.createDate());
      writer.d();
    }
  }
}
