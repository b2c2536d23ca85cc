/*
 * Carries a contact value across Android Parcels by writing its six string fields in a fixed order
 * and rebuilding it from that same order. contactId and displayProperty are written directly. Each
 * of the four middle fields gets an int flag before the string, so a null can be told apart from a
 * present value. CREATOR and writeToParcel must stay in step: adding, removing or reordering a
 * field in one but not the other shifts every later read.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_InvitableContact extends $AutoValue_InvitableContact {

    public static final Parcelable.Creator<AutoValue_InvitableContact> CREATOR
            = new Parcelable.Creator<AutoValue_InvitableContact>() {
        @Override
        public AutoValue_InvitableContact createFromParcel(Parcel in) {
            // Arguments are read in constructor order, and each `readInt() == 0` test consumes the
            // flag first and reads the string only afterwards.
            return new AutoValue_InvitableContact(
                    in.readString(),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readString()
            );
        }

        @Override
        public AutoValue_InvitableContact[] newArray(int size) {
            return new AutoValue_InvitableContact[size];
        }
    };

    AutoValue_InvitableContact(
            String contactId,
            String fullName,
            String largePictureUrl,
            String phone,
            String email,
            String displayProperty) {
        super(contactId, fullName, largePictureUrl, phone, email, displayProperty);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactId());
        // The flag 1 means null and 0 means a string follows; a contact with no fullName writes
        // only 1 in that slot and no string.
        if (fullName() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(fullName());
        }
        if (largePictureUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(largePictureUrl());
        }
        if (phone() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(phone());
        }
        if (email() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(email());
        }
        dest.writeString(displayProperty());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
