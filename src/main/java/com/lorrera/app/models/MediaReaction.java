/*
 * Immutable record of one reaction to a media item: its id, the media, the reacting contact, the
 * reaction type and when it was made. It is built through the builder and serialized with a
 * generated Moshi adapter.
 */
package com.lorrera.app.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

@AutoValue
public abstract class MediaReaction {

    public abstract String id();
    public abstract String mediaId();
    public abstract String contactId();
    public abstract String type();
    public abstract DateTime createDate();

    public static JsonAdapter<MediaReaction> jsonAdapter(Moshi moshi) {
        return new AutoValue_MediaReaction.MoshiJsonAdapter(moshi);
    }

    /**
     * Defaults the creation time to the current moment and id, type and contactId to empty
     * strings. mediaId has no default, so build() throws IllegalStateException unless the caller
     * sets it.
     */
    public static Builder builder() {
        return new $AutoValue_MediaReaction.Builder()
                .createDate(DateTime.now())
                .type("")
                .contactId("")
                .id("");
    }

    @AutoValue.Builder
    public interface Builder {
        Builder id(String id);
        Builder mediaId(String mediaId);
        Builder contactId(String contactId);
        Builder type(String type);
        Builder createDate(DateTime date);
        MediaReaction build();
    }
}
