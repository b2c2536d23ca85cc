package com.lorrera.app.models;

import com.squareup.b.h;
import com.squareup.b.l;
import com.squareup.b.r;
import com.squareup.b.u;

import java.io.IOException;

abstract class $AutoValue_NotificationSetting extends $$AutoValue_NotificationSetting {

  $AutoValue_NotificationSetting(
      String deliveryChannel,
      boolean overrideCanSend) {
    super(deliveryChannel, overrideCanSend);
  }

  public static final class MoshiJsonAdapter extends h<NotificationSetting> {

    /**
     * Order fixes case 0 for deliveryChannel and case 1 for overrideCanSend.
     */
    private static final String[] NAMES = new String[] {"deliveryChannel", "overrideCanSend"};

    private static final l.a_2 OPTIONS = l.a_2.a(NAMES);

    private final h<String> deliveryChannelAdapter;
    private final h<Boolean> overrideCanSendAdapter;

    public MoshiJsonAdapter(u moshi) {
      deliveryChannelAdapter = moshi.a(String.class);
      overrideCanSendAdapter = moshi.a(boolean.class);
    }

    @Override public NotificationSetting fromJson(l reader) throws IOException {
      String deliveryChannel = null;
      // A missing key leaves deliveryChannel null and overrideCanSend false.
      boolean overrideCanSend = false;

      reader.e();
      while (reader.g()) {
        switch (reader.a(OPTIONS)) {
          case 0:
            deliveryChannel = deliveryChannelAdapter.fromJson(reader);
            break;
          case 1:
            // The boxed result is unboxed into a boolean, so a null from the adapter throws
            // NullPointerException.
            overrideCanSend = overrideCanSendAdapter.fromJson(reader);
            break;
          case -1:
            // Unknown name, skip it.
            reader.i();
            reader.p();
        }
      }
      reader.f();
      return new AutoValue_NotificationSetting(deliveryChannel, overrideCanSend);
    }

    @Override public void toJson(r writer, NotificationSetting value) throws IOException {
      writer.c();
      // Both keys are always written.
      writer.b("deliveryChannel");
      deliveryChannelAdapter.toJson(writer, value.deliveryChannel());
      writer.b("overrideCanSend");
      overrideCanSendAdapter.toJson(writer, value.overrideCanSend());
      writer.d();
    }
  }
}
