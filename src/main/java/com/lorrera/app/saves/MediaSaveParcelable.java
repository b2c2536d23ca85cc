/*
 * Gives MediaSave its Parcel form: writeToParcel writes the five fields in a fixed order, and
 * CREATOR reads them back in that same order to rebuild an instance.
 */
package com.lorrera.app.saves;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrera.app.models.Video;

import org.joda.time.DateTime;

final class MediaSaveParcelable extends MediaSaveValueBase {
    public static final Parcelable.Creator<MediaSaveParcelable> CREATOR = new Parcelable.Creator<MediaSaveParcelable>() {
        // The reads must mirror writeToParcel exactly: three strings, then the serializable
        // DateTime, then the Video. Reordering either side shifts every later field.
        @Override public MediaSaveParcelable createFromParcel(Parcel in) {
            String id = in.readString();
            String contactId = in.readString();
            String mediaId = in.readString();
            DateTime savedAt = (DateTime) in.readSerializable();
            // Uses Video's class loader so the parcelled Video class can be resolved; a null media
            // written on the other side reads back as null.
            Video media = in.readParcelable(Video.class.getClassLoader());
            return new MediaSaveParcelable(id, contactId, mediaId, savedAt, media);
        }

        @Override public MediaSaveParcelable[] newArray(int size) {
            return new MediaSaveParcelable[size];
        }
    };

    MediaSaveParcelable(String id, String contactId, String mediaId, DateTime savedAt, Video media) {
        super(id, contactId, mediaId, savedAt, media);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id());
        dest.writeString(contactId());
        dest.writeString(mediaId());
        dest.writeSerializable(savedAt());
        dest.writeParcelable(media(), flags);
    }

    @Override public int describeContents() {
        return 0;
    }
}
