/*
 * Immutable AutoValue model of a reminder tied to one recipient and one thread. It holds the time
 * of day, time zone, days of week, title, body and an optional disabled marker, all as plain
 * strings. Reminders are created through builder(), passed around as a Parcelable, and read or
 * written as JSON through the Moshi adapter.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class ThreadReminder implements Parcelable {
    public abstract String id();
    public abstract String recipientId();
    public abstract String threadId();
    public abstract String timeOfDay();
    public abstract String timeZone();
    public abstract String daysOfWeek();
    public abstract String title();
    public abstract String body();

    @Nullable public abstract String disabledAt();

    /**
     * Every property is preset to "", so build() never fails for an unset value. disabledAt
     * therefore starts as "" rather than null unless a caller explicitly sets it to null.
     */
    public static Builder builder() {
        return new $$AutoValue_ThreadReminder.Builder()
                .id("")
                .recipientId("")
                .threadId("")
                .timeOfDay("")
                .timeZone("")
                .daysOfWeek("")
                .title("")
                .body("")
                .disabledAt("");
    }

    public static JsonAdapter<ThreadReminder> jsonAdapter(Moshi moshi) {
        return new $AutoValue_ThreadReminder.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public interface Builder {
        Builder id(String id);
        Builder recipientId(String recipientId);
        Builder threadId(String threadId);
        Builder timeOfDay(String timeOfDay);
        Builder timeZone(String timeZone);
        Builder daysOfWeek(String daysOfWeek);
        Builder title(String title);
        Builder body(String body);
        Builder disabledAt(String disabledAt);
        ThreadReminder build();
    }
}
