package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ThreadReminder extends $AutoValue_ThreadReminder {

    public static final Parcelable.Creator<AutoValue_ThreadReminder> CREATOR
            = new Parcelable.Creator<AutoValue_ThreadReminder>() {
        @Override
        public AutoValue_ThreadReminder createFromParcel(Parcel in) {
            return new AutoValue_ThreadReminder(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readInt() == 0 ? in.readString() : null
            );
        }

        @Override
        public AutoValue_ThreadReminder[] newArray(int size) {
            return new AutoValue_ThreadReminder[size];
        }
    };

    AutoValue_ThreadReminder(
            String id,
            String recipientId,
            String threadId,
            String timeOfDay,
            String timeZone,
            String daysOfWeek,
            String title,
            String body,
            String disabledAt) {
        super(id, recipientId, threadId, timeOfDay, timeZone, daysOfWeek, title, body, disabledAt);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id());
        dest.writeString(recipientId());
        dest.writeString(threadId());
        dest.writeString(timeOfDay());
        dest.writeString(timeZone());
        dest.writeString(daysOfWeek());
        dest.writeString(title());
        dest.writeString(body());
        if (disabledAt() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(disabledAt());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
