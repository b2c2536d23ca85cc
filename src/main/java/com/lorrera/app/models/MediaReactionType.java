/*
 * Immutable description of a reaction type: its type string, an image URL, a high-resolution URL
 * and an integer position, read from JSON by a generated Moshi adapter.
 */
package com.lorrera.app.models;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

@AutoValue
public abstract class MediaReactionType {

    public abstract String type();
    public abstract String url();
    public abstract String high_resolution_url();
    public abstract int position();

    public static JsonAdapter<MediaReactionType> jsonAdapter(Moshi moshi) {
        return new AutoValue_MediaReactionType.MoshiJsonAdapter(moshi);
    }
}
