/*
 * Carries a message send request across Android Parcels, writing fourteen fields in a fixed order
 * and reading them back through CREATOR in that same order. file, linkUrl and displayName each get
 * an int flag (1 for null, 0 for present) before their data. The enums travel as their name
 * strings; the lists use Parcel's list writer, and file and createdAt use its Serializable writer.
 */
package com.lorrera.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

final class AutoValue_SendMessageRequest extends $AutoValue_SendMessageRequest {

    public static final Parcelable.Creator<AutoValue_SendMessageRequest> CREATOR
            = new Parcelable.Creator<AutoValue_SendMessageRequest>() {
        @Override
        public AutoValue_SendMessageRequest createFromParcel(Parcel in) {
            // Reads mirror writeToParcel one for one. Lists are read with the String class loader,
            // and the enum valueOf calls throw IllegalArgumentException if a string is not a
            // constant name. addToSaves is true only when the int read is exactly 1.
            return new AutoValue_SendMessageRequest(
                    in.readString(),
                    in.readString(),
                    in.readArrayList(String.class.getClassLoader()),
                    in.readArrayList(String.class.getClassLoader()),
                    in.readArrayList(String.class.getClassLoader()),
                    in.readInt() == 0 ? (File) in.readSerializable() : null,
                    FileType.valueOf(in.readString()),
                    (DateTime) in.readSerializable(),
                    Status.valueOf(in.readString()),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readArrayList(String.class.getClassLoader()),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 1,
                    in.readString()
            );
        }

        @Override
        public AutoValue_SendMessageRequest[] newArray(int size) {
            return new AutoValue_SendMessageRequest[size];
        }
    };

    AutoValue_SendMessageRequest(
            String id,
            String authorId,
            List<String> tags,
            List<String> groupIds,
            List<String> recipientIds,
            File file,
            FileType fileType,
            DateTime createdAt,
            Status status,
            String linkUrl,
            List<String> stickerPaths,
            String displayName,
            boolean addToSaves,
            String mentions) {
        super(id, authorId, tags, groupIds, recipientIds, file, fileType, createdAt, status, linkUrl, stickerPaths, displayName, addToSaves, mentions);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id());
        dest.writeString(authorId());
        dest.writeList(tags());
        dest.writeList(groupIds());
        dest.writeList(recipientIds());
        if (file() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeSerializable(file());
        }
        // name() is called on fileType and status without a null guard, so both must be non-null
        // here, unlike the flag-guarded file, linkUrl and displayName.
        dest.writeString(fileType().name());
        dest.writeSerializable(createdAt());
        dest.writeString(status().name());
        if (linkUrl() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(linkUrl());
        }
        dest.writeList(stickerPaths());
        if (displayName() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(displayName());
        }

        // addToSaves is written as 1 or 0, and the read side turns it back into a boolean by
        // comparing with 1.
        dest.writeInt(addToSaves() ? 1 : 0);
        // mentions is written last as a plain string with no null flag, matching the final
        // readString in createFromParcel.
        dest.writeString(mentions());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
