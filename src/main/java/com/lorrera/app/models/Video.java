/*
 * Immutable AutoValue model of a posted video or image. It holds media URLs, owner and sharing
 * lists, reactions, mentions, links, tags, per-watcher watch status, an optional Transcript and
 * org visibility. Helpers turn nullable fields into usable defaults, split the watch-status map
 * into named watchers and the anonymous-viewer entry, and forward transcript fields. The one
 * mutable piece is a transient cache of the anonymous view count, filled on the first call to
 * getPublicViewCount.
 */
package com.lorrera.app.models;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.lorrera.app.utils.ObjectUtils;
import com.lorrera.app.utils.StringUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

@AutoValue
public abstract class Video implements Parcelable {
    /**
     * Map key under which anonymous views are recorded in the watch-status map, in place of a real
     * watcher id. getSeenByIds drops this key and getPublicViewCount reads its count.
     */
    public static final String KEY_ANONYMOUS_VIEWER = "anonymous-viewer";

    public abstract String id();

    @Nullable public abstract String url();
    @Nullable public abstract String transcodedUrl();
    @Nullable public abstract DateTime createDate();
    @Nullable public abstract DateTime messageCreateDate();
    @Nullable public abstract String mimeType();
    @Nullable public abstract String publicMediaUrl();
    @Nullable public abstract String defaultThumbnail();
    @Nullable public abstract String gifAnim();

    @Nullable public abstract String ownerContactId();
    @Nullable public abstract List<String> sharedWith();
    @Nullable public abstract Boolean watched();

    @Nullable public abstract List<Reaction> reactions();

    @Nullable public abstract List<Mention> mentions();

    @Nullable public abstract List<Map<String, Object>> links();

    @Nullable public abstract List<String> tags();

    @Nullable public abstract Map<String, WatchStatus> watchStatusInfoForWatchers();

    @Nullable public abstract Transcript transcript();

    @Nullable public abstract String organization();

    public abstract boolean publicAccessWithinOrg();

    public abstract Builder toBuilder();

    // -1 means the anonymous view count has not been computed yet.
    private transient int publicViewCountCache = -1;


    public static Builder builder() {
        // Text fields default to empty strings, and createDate is taken as the moment builder() is
        // called. watched defaults to true and publicAccessWithinOrg to false, while tags,
        // sharedWith, reactions and watch statuses start empty. id has no default, so build()
        // fails until it is set. messageCreateDate, mentions, links and transcript stay null
        // unless set.
        return new $$$AutoValue_Video.Builder()
                .mimeType("")
                .ownerContactId("")
                .url("")
                .transcodedUrl("")
                .createDate(DateTime.now())
                .organization("")
                .publicMediaUrl("")
                .defaultThumbnail("")
                .gifAnim("")
                .publicAccessWithinOrg(false)
                .tags(Collections.<String>emptyList())
                .sharedWith(Collections.<String>emptyList())
                .watched(true)
                .watchStatusInfoForWatchers(Collections.<String, WatchStatus>emptyMap())
                .reactions(Collections.<Reaction>emptyList());
    }

    public static JsonAdapter<Video> jsonAdapter(Moshi moshi) {
        return new $AutoValue_Video.MoshiJsonAdapter(moshi);
    }

    @NonNull
    public Map<String, WatchStatus> getWatchStatuses() {
        // Returns the stored map when present and an empty map otherwise, so callers can iterate
        // without a null check.
        return ObjectUtils.firstNonNull(watchStatusInfoForWatchers(), Collections.<String, WatchStatus>emptyMap());
    }

    @NonNull
    public Set<String> getSeenByIds() {
        // Copies the key set into a new HashSet, so removing the anonymous key leaves the stored
        // map untouched. Keys {"u1", "anonymous-viewer"} give {"u1"}.
        Set<String> seenBy = new HashSet<>(getWatchStatuses().keySet());
        seenBy.remove(KEY_ANONYMOUS_VIEWER);
        return seenBy;
    }

    public boolean isWatched() {
        Boolean watched = watched();
        // A null watched value counts as not watched, although builder() presets it to true.
        return watched != null && watched;
    }

    @AutoValue.Builder
    public interface Builder {
        Builder id(String id);
        Builder url(String url);
        Builder transcodedUrl(String transcodedUrl);
        Builder createDate(DateTime createDate);
        Builder messageCreateDate(DateTime messageCreateDate);
        Builder mimeType(String mimeType);
        Builder publicMediaUrl(String publicMediaUrl);
        Builder defaultThumbnail(String defaultThumbnail);
        Builder gifAnim(String gifAnim);
        Builder ownerContactId(String ownerContactId);
        Builder sharedWith(List<String> sharedWith);
        Builder watched(Boolean watched);
        Builder reactions(List<Reaction> reactions);
        Builder mentions(List<Mention> mentions);
        Builder links(List<Map<String, Object>> addedLinksList);
        Builder watchStatusInfoForWatchers(Map<String, WatchStatus> watchStatusInfoForWatchers);
        Builder tags(List<String> tags);
        Builder organization(String organization);
        Builder publicAccessWithinOrg(boolean publicAccessWithinOrg);
        Builder transcript(Transcript transcript);


        Video build();
    }

    @NonNull
    public String getMimeType() {
        // A null or empty mime type becomes "", so isImage and isVideo return false instead of
        // failing.
        return StringUtils.defaultIfEmpty(mimeType(), "");
    }

    public boolean isImage() {
        // Prefix test on the type. For example, "image/png" counts as an image, while "video/mp4"
        // does not.
        return getMimeType().startsWith("image/");
    }

    public boolean isVideo() {
        return getMimeType().startsWith("video/");
    }

    @Nullable
    public String getTranscriptStatus() {
        Transcript transcript = transcript();
        return transcript != null ? transcript.status() : null;
    }


    /**
     * True for any transcript whose status is not exactly "PENDING", including a null status. It
     * is false only when there is no transcript or its status is "PENDING".
     */
    public boolean isTranscriptionDone() {
        Transcript transcript = transcript();
        return transcript != null && !"PENDING".equals(transcript.status());
    }

    /**
     * These forwarders return null when there is no transcript and otherwise pass through the
     * Transcript's raw nullable values. This differs from Transcript.getText and getSubject, which
     * map null to "".
     */
    @Nullable
    public String getTranscriptText() {
        Transcript transcript = transcript();
        return transcript != null ? transcript.text() : null;
    }

    @Nullable
    public String getTranscriptKeywords() {
        Transcript transcript = transcript();
        return transcript != null ? transcript.keywords() : null;
    }

    @Nullable
    public String getTranscriptSubject() {
        Transcript transcript = transcript();
        return transcript != null ? transcript.subject() : null;
    }

    @Nullable
    public Float getTranscriptConfidence() {
        Transcript transcript = transcript();
        return transcript != null ? transcript.confidence() : null;
    }

    public int getPublicViewCount() {
        // Computed once per instance. The method scans the statuses for the anonymous key and
        // stores its view count, or 0 when the key is absent; an anonymous entry with a count of 5
        // caches 5. A copy made through toBuilder().build() is a new instance whose cache starts
        // again at -1.
        if (publicViewCountCache == -1) {
            int viewCount = 0;
            for (Map.Entry<String, WatchStatus> watchStatusEntry : getWatchStatuses().entrySet()) {
                if (KEY_ANONYMOUS_VIEWER.equals(watchStatusEntry.getKey())) {
                    viewCount = watchStatusEntry.getValue().getViewCount();
                    break;
                }
            }
            publicViewCountCache = viewCount;
        }
        return publicViewCountCache;
    }
}
