/*
 * Writes a notification setting into an Android Parcel as its delivery channel string followed by
 * overrideCanSend encoded as an int, and reads both back in that order.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_NotificationSetting extends $AutoValue_NotificationSetting {

    public static final Parcelable.Creator<AutoValue_NotificationSetting> CREATOR
            = new Parcelable.Creator<AutoValue_NotificationSetting>() {
        @Override
        public AutoValue_NotificationSetting createFromParcel(Parcel in) {
            // Only an int of exactly 1 reads back as true; writeToParcel emits 1 for true and 0
            // for false.
            return new AutoValue_NotificationSetting(
                    in.readString(),
                    in.readInt() == 1
            );
        }

        @Override
        public AutoValue_NotificationSetting[] newArray(int size) {
            return new AutoValue_NotificationSetting[size];
        }
    };

    AutoValue_NotificationSetting(
            String deliveryChannel,
            boolean overrideCanSend) {
        super(deliveryChannel, overrideCanSend);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deliveryChannel());
        // The boolean is written as an int, and this must stay the second write to match the
        // second read in createFromParcel.
        dest.writeInt(overrideCanSend() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
