/*
 * Defines an immutable, parcelable record of one saved media item: an id, the owning contact id, a
 * media id, the save time and an optional Video. Callers create instances through builder() and
 * convert JSON through jsonAdapter, and both paths produce MediaSaveParcelable objects.
 */
package com.lorrera.app.saves;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.lorrera.app.models.Video;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import org.joda.time.DateTime;

public abstract class MediaSave implements Parcelable {

    /**
     * Starts with empty strings for the three ids and the current time, so build() succeeds even
     * if only setMedia is called.
     */
    public static MediaSaveBuilder builder() {
        return new MediaSaveValue.MediaSaveValueBuilder().setId("").setContactId("").setMediaId("").setSavedAt(DateTime.now());
    }

    public static JsonAdapter<MediaSave> jsonAdapter(Moshi moshi) {
        return new MediaSaveValueBase.MediaSaveJsonAdapter(moshi);
    }

    public abstract String id();

    public abstract String contactId();

    public abstract String mediaId();

    public abstract DateTime savedAt();

    @Nullable
    public abstract Video media();

    public interface MediaSaveBuilder {

        MediaSaveBuilder setId(String id);

        MediaSaveBuilder setContactId(String contactId);

        MediaSaveBuilder setMediaId(String mediaId);

        MediaSaveBuilder setSavedAt(DateTime savedAt);

        MediaSaveBuilder setMedia(Video media);

        MediaSave build();
    }

}
