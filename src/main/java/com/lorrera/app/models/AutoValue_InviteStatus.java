/*
 * Flattens a two-string invite status into an Android Parcel and rebuilds it, reading contactId
 * then inviteStatus in the order they are written.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_InviteStatus extends $AutoValue_InviteStatus {

    public static final Parcelable.Creator<AutoValue_InviteStatus> CREATOR
            = new Parcelable.Creator<AutoValue_InviteStatus>() {
        @Override
        public AutoValue_InviteStatus createFromParcel(Parcel in) {
            return new AutoValue_InviteStatus(
                    in.readString(),
                    in.readString()
            );
        }

        @Override
        public AutoValue_InviteStatus[] newArray(int size) {
            return new AutoValue_InviteStatus[size];
        }
    };

    AutoValue_InviteStatus(
            String contactId,
            String inviteStatus) {
        super(contactId, inviteStatus);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No null flags are written here, and the order must match createFromParcel; swapping
        // these two lines would silently swap the fields on read.
        dest.writeString(contactId());
        dest.writeString(inviteStatus());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
