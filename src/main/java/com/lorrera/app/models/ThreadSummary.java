/*
 * Immutable AutoValue summary of one conversation thread, either with a single contact or with a
 * group. It carries the latest activity date, the ids of unwatched videos, and the oldest
 * unwatched and newest videos. It has no Parcelable support and is exchanged as JSON through the
 * Moshi adapter; ThreadsResponse carries a list of these.
 */
package com.lorrera.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.List;

import org.joda.time.DateTime;

@AutoValue
public abstract class ThreadSummary {
    @Nullable public abstract String contactId();

    @Nullable public abstract VideoGroup group();

    @Nullable public abstract DateTime mostRecentActivityDate();

    @Nullable public abstract List<String> unwatchedVideoIds();

    @Nullable public abstract Video oldestUnwatchedVideo();

    @Nullable public abstract Video mostRecentVideo();

    /**
     * No defaults are set. Every property is nullable, so even an empty builder builds.
     */
    public static Builder builder() {
        return new $$AutoValue_ThreadSummary.Builder();
    }

    public static JsonAdapter<ThreadSummary> jsonAdapter(Moshi moshi) {
        return new AutoValue_ThreadSummary.MoshiJsonAdapter(moshi);
    }

    @AutoValue.Builder
    public interface Builder {
        Builder contactId(String contactId);
        Builder group(VideoGroup group);
        Builder mostRecentActivityDate(DateTime mostRecentActivityDate);
        Builder unwatchedVideoIds(List<String> unwatchedVideoIds);
        Builder oldestUnwatchedVideo(Video oldestUnwatchedVideo);
        Builder mostRecentVideo(Video mostRecentVideo);

        ThreadSummary build();
    }

    /**
     * A group wins over a contact. With both a group and contactId "u1" the group's id is
     * returned; with only "u1" the result is "u1"; with neither it is "".
     */
    @NonNull
    public String getThreadId() {
        String contactId = contactId();
        VideoGroup group = group();

        if (group != null) {
            return group.id();
        } else if (contactId == null) {
            return "";
        }
        return contactId;
    }
}
