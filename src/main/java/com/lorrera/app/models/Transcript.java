/*
 * Immutable AutoValue speech transcript with a status, text, keywords, subject and confidence, all
 * of them nullable. The getSubject, getText and getConfidence helpers turn missing values into ""
 * or 1.0f, so callers need no null checks. Video reaches these values through its own transcript
 * accessors.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class Transcript implements Parcelable {
    @Nullable public abstract String status();
    @Nullable public abstract String text();
    @Nullable public abstract String keywords();
    @Nullable public abstract String subject();
    @Nullable public abstract Float confidence();

    /**
     * No defaults are set; an empty builder builds a transcript with every field null.
     */
    public static Builder builder() {
        return new $$AutoValue_Transcript.Builder();
    }

    public static JsonAdapter<Transcript> jsonAdapter(Moshi moshi) {
        return new $AutoValue_Transcript.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder status(String status);
        public abstract Builder text(String text);
        public abstract Builder keywords(String keywords);
        public abstract Builder subject(String subject);
        public abstract Builder confidence(Float confidence);

        public abstract Transcript build();
    }

    @NonNull
    public String getSubject() {
        String subject = subject();
        return subject == null ? "" : subject;
    }

    @NonNull
    public String getText() {
        String text = text();
        return text == null ? "" : text;
    }

    /**
     * A missing confidence is reported as 1.0f, the same as full confidence. Callers therefore
     * cannot tell the two cases apart through this method.
     */
    public float getConfidence() {
        Float confidence = confidence();
        return confidence != null ? confidence : 1.0f;
    }
}
