/*
 * Parcel support for the WatchStatus value type: writeToParcel flattens the five properties in a
 * fixed order, and CREATOR reads them back in that same order to rebuild an instance. Each
 * nullable string is preceded by an int flag, where 0 means a string follows and 1 means null.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_WatchStatus extends $AutoValue_WatchStatus {

    public static final Parcelable.Creator<AutoValue_WatchStatus> CREATOR
            = new Parcelable.Creator<AutoValue_WatchStatus>() {
        @Override
        public AutoValue_WatchStatus createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each flag is read just before its string.
            // For contactId null, 12.5 seconds, complete, watchedAt "x" and 3 views, the parcel
            // holds 1, 12.5, 1, 0, "x", 3.
            return new AutoValue_WatchStatus(
                    in.readInt() == 0 ? in.readString() : null,
                    in.readDouble(),
                    in.readInt() == 1,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt()
            );
        }

        @Override
        public AutoValue_WatchStatus[] newArray(int size) {
            return new AutoValue_WatchStatus[size];
        }
    };

    AutoValue_WatchStatus(String contactId, double positionSeconds, boolean complete, String watchedAt, int viewCount) {
        super(contactId, positionSeconds, complete, watchedAt, viewCount);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (contactId() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(contactId());
        }
        dest.writeDouble(positionSeconds());
        // Booleans travel as 1 or 0 and are restored by the == 1 test on read.
        dest.writeInt(complete() ? 1 : 0);
        if (watchedAt() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(watchedAt());
        }
        dest.writeInt(viewCount());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
