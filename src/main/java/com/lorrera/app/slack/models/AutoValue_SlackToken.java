/*
 * Concrete SlackToken plus a Moshi adapter for the token-exchange JSON object with keys ok,
 * access_token and error. Missing keys give ok false and null strings, and unknown keys are
 * skipped. Writing always emits ok but leaves out null strings.
 */
package com.lorrera.app.slack.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

final class AutoValue_SlackToken extends $AutoValue_SlackToken {

  AutoValue_SlackToken(boolean ok, String accessToken, String error) {
    super(ok, accessToken, error);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<com.lorrera.app.slack.models.SlackToken> {
    /**
     * Positions here are the case numbers in fromJson's switch.
     */
    private static final String[] NAMES = new String[] {"ok", "access_token", "error"};
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Boolean> okAdapter;
    private final JsonAdapter<String> access_tokenAdapter;
    private final JsonAdapter<String> errorAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      // Boolean.TYPE requests the primitive boolean adapter, which matches the primitive field.
      this.okAdapter = moshi.adapter(Boolean.TYPE);
      this.access_tokenAdapter = moshi.adapter(String.class);
      this.errorAdapter = moshi.adapter(String.class);
    }

    @Override
    public com.lorrera.app.slack.models.SlackToken fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      // A reply without an ok key is read as a failure, because ok starts out false.
      boolean ok = false;
      String access_token = null;
      String error = null;
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case -1:
            reader.nextName();
            // The unknown name is consumed first, so skipValue drops exactly its value.
            reader.skipValue();
            break;
          case 0:
            ok = okAdapter.fromJson(reader);
            break;
          case 1:
            access_token = access_tokenAdapter.fromJson(reader);
            break;
          case 2:
            error = errorAdapter.fromJson(reader);
            break;
          default:
            break;
        }
      }
      reader.endObject();
      return new AutoValue_SlackToken(
          ok,
          access_token,
          error);
    }

    @Override
    public void toJson(JsonWriter writer, com.lorrera.app.slack.models.SlackToken object) throws IOException {
      writer.beginObject();
      writer.name("ok");
      // ok is always written, since a primitive value cannot be absent.
      okAdapter.toJson(writer, object.ok());
      if (object.access_token() != null) {
        writer.name("access_token");
        access_tokenAdapter.toJson(writer, object.access_token());
      }
      if (object.error() != null) {
        writer.name("error");
        errorAdapter.toJson(writer, object.error());
      }
      writer.endObject();
    }
  }
}
