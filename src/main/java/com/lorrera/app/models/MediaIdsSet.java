/*
 * Parcelable wrapper around a set of media id strings. writeToParcel writes the element count
 * first, then the ids, copying the set into an ArrayList and from there into the Object array that
 * Parcel.writeArray takes.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Set;

public class MediaIdsSet implements Parcelable {

    public MediaIdsSet() {
    }

    public MediaIdsSet(Set<String> mediaIds) {
        this.mediaIds = mediaIds;
    }


    private Set<String> mediaIds;

    protected MediaIdsSet(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mediaIds != null) {
            dest.writeInt(mediaIds.size());
            dest.writeArray(new ArrayList<>(mediaIds).toArray());
        } else {
            // A null set is written as a count of 0 with no array following it.
            dest.writeInt(0);
        }
    }

    public static final Creator<MediaIdsSet> CREATOR = new Creator<MediaIdsSet>() {
        @Override
        public MediaIdsSet createFromParcel(Parcel in) {
            return new MediaIdsSet(in);
        }

        @Override
        public MediaIdsSet[] newArray(int size) {
            return new MediaIdsSet[size];
        }
    };
}
