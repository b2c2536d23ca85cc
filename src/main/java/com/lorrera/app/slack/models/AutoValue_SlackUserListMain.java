package com.lorrera.app.slack.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;

final class AutoValue_SlackUserListMain extends $AutoValue_SlackUserListMain {

  AutoValue_SlackUserListMain(boolean ok, List<SlackUser> members, String error) {
    super(ok, members, error);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<com.lorrera.app.slack.models.SlackUserListMain> {
    private static final String[] NAMES = new String[] {"ok", "members", "error"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Boolean> okAdapter;
    private final JsonAdapter<List<SlackUser>> membersAdapter;
    private final JsonAdapter<String> errorAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      this.okAdapter = moshi.adapter(Boolean.TYPE);
      this.membersAdapter = moshi.adapter(Types.newParameterizedType(List.class, SlackUser.class));
      this.errorAdapter = moshi.adapter(String.class);
    }

    @Override
    public com.lorrera.app.slack.models.SlackUserListMain fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      boolean ok = false;
      List<SlackUser> members = null;
      String error = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case -1:
            reader.nextName();
            reader.skipValue();
            break;
          case 0:
            ok = okAdapter.fromJson(reader);
            break;
          case 1:
            members = membersAdapter.fromJson(reader);
            break;
          case 2:
            error = errorAdapter.fromJson(reader);
            break;
          default:
            break;
        }
      }
      reader.endObject();
      return new AutoValue_SlackUserListMain(
          ok,
          members,
          error);
    }

    @Override
    public void toJson(JsonWriter writer, com.lorrera.app.slack.models.SlackUserListMain object) throws IOException {
      writer.beginObject();
      writer.name("ok");
      okAdapter.toJson(writer, object.ok());
      if (object.members() != null) {
        writer.name("members");
        membersAdapter.toJson(writer, object.members());
      }
      if (object.error() != null) {
        writer.name("error");
        errorAdapter.toJson(writer, object.error());
      }
      writer.endObject();
    }
  }
}
