/*
 * Immutable AutoValue model for an outgoing message. It records who sends it, which recipient
 * users and groups it goes to, its tags and mentions, the attached file, link or sticker paths,
 * and where it stands in upload and send. Instances are created through builder() and changed only
 * by copying through toBuilder(), as copyWithNewFile does. They travel between components as a
 * Parcelable or as JSON through the Moshi adapter. The status helpers sort the six states into
 * complete, in flight and failed.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@AutoValue
public abstract class SendMessageRequest implements Parcelable {

    public enum FileType {
        IMAGE,
        VIDEO,
        TEXT,
        GIF
    }

    public enum Status {
        UPLOADING,
        UPLOADED,
        COMPLETE,
        SENDING,
        ERROR_UPLOAD,
        ERROR_SEND
    }

    public abstract String id();
    public abstract DateTime createdAt();

    public abstract String authorId();
    @Nullable public abstract String displayName();

    @Nullable public abstract List<String> recipientIds();
    @Nullable public abstract List<String> groupIds();
    public abstract List<String> tags();
    public abstract boolean addToSaves();
    public abstract String mentions();

    public abstract Status status();
    public abstract FileType fileType();
    @Nullable public abstract File file();
    @Nullable public abstract String linkUrl();
    @Nullable public abstract List<String> stickerPaths();

    public abstract Builder toBuilder();

    /**
     * Only recipientIds and groupIds get defaults, both empty lists. id, createdAt, authorId,
     * tags, addToSaves, mentions, status and fileType have none, so build() rejects a builder that
     * leaves any of them unset.
     */
    public static Builder builder() {
        return new $$AutoValue_SendMessageRequest.Builder()
                .recipientIds(Collections.<String>emptyList())
                .groupIds(Collections.<String>emptyList());
    }

    @AutoValue.Builder
    public interface Builder {
        Builder id(String id);
        Builder createdAt(DateTime createdAt);
        Builder mentions(String mentions);

        Builder authorId(String authorId);

        Builder displayName(String displayName);

        Builder recipientIds(List<String> recipientIds);
        Builder groupIds(List<String> groupIds);

        Builder tags(List<String> tags);
        Builder addToSaves(boolean addToSaves);

        Builder status(Status status);
        Builder fileType(FileType fileType);
        Builder file(File file);
        Builder linkUrl(String linkUrl);
        Builder stickerPaths(List<String> stickerPaths);

        SendMessageRequest build();
    }

    /**
     * Returns a new request that matches this one except for the file, and leaves this instance
     * unchanged. A null file is accepted because file is nullable.
     */
    public SendMessageRequest copyWithNewFile(File newFile) {
        return toBuilder().file(newFile).build();
    }

    /**
     * True when either list has at least one entry, with a null list counting as empty. A request
     * built with only the default empty lists therefore has no recipients.
     */
    public boolean hasRecipients() {
        List<String> recipients = recipientIds();
        List<String> groups = groupIds();
        return (recipients != null && !recipients.isEmpty()) || (groups != null && !groups.isEmpty());
    }

    /**
     * Groups take priority. With groupIds ["g1"] and recipientIds ["u1", "u2"] the result is "g1";
     * with no groups it is "u1"; with both lists empty or null it is "".
     */
    public String getThreadId() {
        List<String> groups = groupIds();
        if (groups != null && !groups.isEmpty()) {
            return groups.get(0);
        }
        List<String> recipients = recipientIds();
        if (recipients != null && !recipients.isEmpty()) {
            return recipients.get(0);
        }
        return "";
    }

    public boolean isComplete() {
        return status().equals(Status.COMPLETE);
    }

    /**
     * UPLOADING counts as sending. UPLOADED matches none of isComplete, isSending or isError.
     */
    public boolean isSending() {
        return status().equals(Status.SENDING) || status().equals(Status.UPLOADING);
    }

    public boolean isError() {
        return status().equals(Status.ERROR_SEND) || status().equals(Status.ERROR_UPLOAD);
    }

    public static JsonAdapter<SendMessageRequest> jsonAdapter(Moshi moshi) {
        return new $AutoValue_SendMessageRequest.MoshiJsonAdapter(moshi);
    }
}
