/*
 * Converts VideoGroup values to and from JSON with Moshi. fromJson fills seven locals from
 * recognised keys and skips unknown ones. toJson treats the fields in two ways: id, muted and
 * createDate are always written, while name, organization, ownerContactId and members are written
 * only when non-null.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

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

  public static final class MoshiJsonAdapter extends JsonAdapter<VideoGroup> {
    /**
     * selectName returns the index in this array, so "muted" maps to case 4 and "createDate" to
     * case 6; the array and the switch cases have to change together.
     */
    private static final String[] NAMES = {"id","name","organization","ownerContactId","muted","members","createDate"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;

    private final JsonAdapter<String> nameAdapter;

    private final JsonAdapter<String> organizationAdapter;

    private final JsonAdapter<String> ownerContactIdAdapter;

    /**
     * Declared with the boxed Boolean type but filled from the primitive boolean.class lookup in
     * the constructor.
     */
    private final JsonAdapter<Boolean> mutedAdapter;

    private final JsonAdapter<List<String>> membersAdapter;

    private final JsonAdapter<DateTime> createDateAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.nameAdapter = moshi.adapter(String.class);
      this.organizationAdapter = moshi.adapter(String.class);
      this.ownerContactIdAdapter = moshi.adapter(String.class);
      this.mutedAdapter = moshi.adapter(boolean.class);
      this.membersAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class));
      this.createDateAdapter = moshi.adapter(DateTime.class);
    }

    @Override
    public VideoGroup fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String id = null;
      String name = null;
      String organization = null;
      String ownerContactId = null;
      // muted starts false, so a group object without a "muted" key reads as not muted; the other
      // locals start null.
      boolean muted = false;
      List<String> members = null;
      DateTime createDate = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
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
            // The Boolean returned by the adapter is unboxed into the primitive local.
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
            reader.nextName();
            reader.skipValue();
            continue;
          }
        }
      }
      reader.endObject();
      return new AutoValue_VideoGroup(id,name,organization,ownerContactId,muted,members,createDate);
    }

    @Override
    public void toJson(JsonWriter writer, VideoGroup object) throws IOException {
      writer.beginObject();
      // id is written with no null check, unlike name, so what a null id produces is left to the
      // String adapter.
      writer.name("id");
      idAdapter.toJson(writer, object.id());
      if (object.name() != null) {
        writer.name("name");
        nameAdapter.toJson(writer, object.name());
      }
      if (object.organization() != null) {
        writer.name("organization");
        organizationAdapter.toJson(writer, object.organization());
      }
      if (object.ownerContactId() != null) {
        writer.name("ownerContactId");
        ownerContactIdAdapter.toJson(writer, object.ownerContactId());
      }
      // muted is primitive and always has a value, so it is written every time; a round trip
      // therefore keeps false instead of dropping the key.
      writer.name("muted");
      mutedAdapter.toJson(writer, object.muted());
      if (object.members() != null) {
        writer.name("members");
        membersAdapter.toJson(writer, object.members());
      }
      // createDate is also written unconditionally, even when null, and the result is left to the
      // DateTime adapter.
      writer.name("createDate");
      createDateAdapter.toJson(writer, object.createDate());
      writer.endObject();
    }
  }
}
