/*
 * Concrete SlackUser plus a Moshi adapter for a member JSON object with keys id, team_id, name,
 * deleted and profile. Unknown keys are skipped. A missing id, team_id, name or profile reaches
 * the superclass constructor as null, and the constructor throws NullPointerException. A missing
 * deleted is read as false.
 */
package com.lorrera.app.slack.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_SlackUser extends $AutoValue_SlackUser {

  AutoValue_SlackUser(String id, String teamId, String name, boolean deleted, Profile profile) {
    super(id, teamId, name, deleted, profile);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<com.lorrera.app.slack.models.SlackUser> {
    /**
     * Positions here are the case numbers in fromJson's switch.
     */
    private static final String[] NAMES = new String[] {"id", "team_id", "name", "deleted", "profile"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> idAdapter;
    private final JsonAdapter<String> team_idAdapter;
    private final JsonAdapter<String> nameAdapter;
    private final JsonAdapter<Boolean> deletedAdapter;
    private final JsonAdapter<com.lorrera.app.slack.models.Profile> profileAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.idAdapter = moshi.adapter(String.class);
      this.team_idAdapter = moshi.adapter(String.class);
      this.nameAdapter = moshi.adapter(String.class);
      this.deletedAdapter = moshi.adapter(Boolean.TYPE);
      // The nested profile is read and written by whatever adapter this Moshi instance supplies
      // for Profile.
      this.profileAdapter = moshi.adapter(com.lorrera.app.slack.models.Profile.class);
    }

    @Override
    public com.lorrera.app.slack.models.SlackUser fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      String id = null;
      String team_id = null;
      String name = null;
      // Only deleted has a default; the other locals start as null and must be filled from the
      // JSON.
      boolean deleted = false;
      com.lorrera.app.slack.models.Profile profile = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case -1:
            reader.nextName();
            reader.skipValue();
            break;
          case 0:
            id = idAdapter.fromJson(reader);
            break;
          case 1:
            team_id = team_idAdapter.fromJson(reader);
            break;
          case 2:
            name = nameAdapter.fromJson(reader);
            break;
          case 3:
            deleted = deletedAdapter.fromJson(reader);
            break;
          case 4:
            profile = profileAdapter.fromJson(reader);
            break;
          default:
            break;
        }
      }
      reader.endObject();
      // The null checks run in this constructor call, so a missing required field fails only after
      // the whole object has been read.
      return new AutoValue_SlackUser(
          id,
          team_id,
          name,
          deleted,
          profile);
    }

    @Override
    public void toJson(JsonWriter writer, com.lorrera.app.slack.models.SlackUser object) throws IOException {
      writer.beginObject();
      // Every field is written without a null check, because the constructor guarantees that the
      // required ones are non-null.
      writer.name("id");
      idAdapter.toJson(writer, object.id());
      writer.name("team_id");
      team_idAdapter.toJson(writer, object.team_id());
      writer.name("name");
      nameAdapter.toJson(writer, object.name());
      writer.name("deleted");
      deletedAdapter.toJson(writer, object.deleted());
      writer.name("profile");
      profileAdapter.toJson(writer, object.profile());
      writer.endObject();
    }
  }
}
