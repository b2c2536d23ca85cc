/*
 * Immutable reaction with a type, an optional contact id, an emoji and a creation time, serialized
 * with a generated Moshi adapter. Reactions groups and sorts lists of these.
 */
package com.lorrera.app.models;

import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

@AutoValue
public abstract class Reaction {

    public abstract String type();
    public abstract @Nullable String contactId();
    public abstract String emoji();
    public abstract DateTime createDate();

    public static Reaction create(String contactId, String type, String emoji, DateTime createDate) {
        return new AutoValue_Reaction(contactId, type, emoji, createDate);
    }

    public static JsonAdapter<Reaction> jsonAdapter(Moshi moshi) {
        return new AutoValue_Reaction.MoshiJsonAdapter(moshi);
    }

}
