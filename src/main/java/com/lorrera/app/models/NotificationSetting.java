/*
 * Immutable, Parcelable setting that pairs a delivery channel name with an override flag, read and
 * written as JSON through a generated Moshi adapter.
 */
package com.lorrera.app.models;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class NotificationSetting implements Parcelable {

    public abstract String deliveryChannel();
    public abstract boolean overrideCanSend();

    public static Builder builder() {
        // Starts with an empty channel and the flag off, so build() succeeds even when the caller
        // sets neither.
        return new com.lorrera.app.models.$$AutoValue_NotificationSetting.Builder()
                .deliveryChannel("")
                .overrideCanSend(false);
    }

    public static JsonAdapter<NotificationSetting> jsonAdapter(Moshi moshi) {
        return new $AutoValue_NotificationSetting.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public interface Builder {
        Builder deliveryChannel(String deliveryChannel);
        Builder overrideCanSend(boolean overrideCanSend);
        NotificationSetting build();
    }
}
