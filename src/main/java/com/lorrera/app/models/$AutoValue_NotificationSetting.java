/*
 * Reads and writes a NotificationSetting as a JSON object with a deliveryChannel string and an
 * overrideCanSend boolean, using Moshi. The outer class passes both values to its superclass
 * constructor. MoshiJsonAdapter resolves one adapter per property when it is created, decodes keys
 * by their index in NAMES, and always writes both keys.
 */
package com.lorrera.app.models;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

abstract class $AutoValue_NotificationSetting extends $$AutoValue_NotificationSetting {

  $AutoValue_NotificationSetting(
      String deliveryChannel,
      boolean overrideCanSend) {
    super(deliveryChannel, overrideCanSend);
  }

  public static final class MoshiJsonAdapter extends JsonAdapter<NotificationSetting> {

    private static final String[] NAMES = new String[] {"deliveryChannel", "overrideCanSend"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<String> deliveryChannelAdapter;
    private final JsonAdapter<Boolean> overrideCanSendAdapter;

    public MoshiJsonAdapter(Moshi moshi) {
      deliveryChannelAdapter = moshi.adapter(String.class);
      // Requests the primitive boolean adapter. fromJson unboxes its result into a boolean local.
      overrideCanSendAdapter = moshi.adapter(boolean.class);
    }

    @Override public NotificationSetting fromJson(JsonReader reader) throws IOException {
      String deliveryChannel = null;
      // These defaults apply when a key is absent. An object with only deliveryChannel yields
      // overrideCanSend false, and an empty object yields a null channel and false.
      boolean overrideCanSend = false;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.selectName(OPTIONS)) {
          case 0:
            deliveryChannel = deliveryChannelAdapter.fromJson(reader);
            break;
          case 1:
            overrideCanSend = overrideCanSendAdapter.fromJson(reader);
            break;
          // An unknown key's name and value are both consumed so the loop moves to the next key.
          case -1:
            // Unknown name, skip it.
            reader.nextName();
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AutoValue_NotificationSetting(deliveryChannel, overrideCanSend);
    }

    @Override public void toJson(JsonWriter writer, NotificationSetting value) throws IOException {
      writer.beginObject();
      // Both keys are written in a fixed order, with no null check on the channel.
      writer.name("deliveryChannel");
      deliveryChannelAdapter.toJson(writer, value.deliveryChannel());
      writer.name("overrideCanSend");
      overrideCanSendAdapter.toJson(writer, value.overrideCanSend());
      writer.endObject();
    }
  }
}
