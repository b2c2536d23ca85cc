/*
 * Keeps a process-wide set of saved video ids and syncs it with the server. refresh fetches the
 * saved media on the network scheduler. Each result replaces the id set, prunes the current user's
 * bucket to the returned videos and inserts the saves thread row. markSaved and markUnsaved edit
 * the set locally between refreshes, and isSaved reads it.
 */
package com.lorrera.app.saves;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.models.Video;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SavesRegistry {

    /**
     * The set is static and shared by every caller, so its contents last for the whole process and
     * each refresh overwrites any local marks.
     */
    private static final Set<String> savedVideoIds = new HashSet<>();
    public static final String SAVES_TYPE = "saves";

    private static void refreshIds(@NonNull List<MediaSave> savedVideos) {
        // Clearing first drops ids that are absent from the server list; saves with null media add
        // nothing.
        savedVideoIds.clear();
        for (MediaSave videoSave : savedVideos) {
            Video video = videoSave.media();
            if (video != null) {
                savedVideoIds.add(video.id());
            }
        }
    }

    public static void markSaved(@Nullable Message message) {
        if (message != null) {
            savedVideoIds.add(message.getId());
        }
    }

    public static void markUnsaved(@Nullable Message message) {
        if (message != null) {
            savedVideoIds.remove(message.getId());
        }
    }

    public static boolean isSaved(@NonNull String videoId) {
        return savedVideoIds.contains(videoId);
    }

    public static void refresh(@NonNull Context context) {
        // The user id, repository and table are resolved before subscribing, so the callback uses
        // values captured from the calling context.
        final String currentUserId = PreferenceUtils.getCurrentUserId(context);
        final VideoRepository repository = VideoRepository.getInstance(context);
        final BucketTable buckets = BucketTable.getInstance(context);
        ApiClients.getInstance()
                .getSavedMedia()
                .subscribeOn(RemoteRepository.networkScheduler)
                .subscribe(new LoggingSubscriber<List<MediaSave>>(SavesRegistry.class, "Saves") {
                    @Override
                    public void onNext(List<MediaSave> videoSaves) {
                        onSavesLoaded(videoSaves);
                    }

                    public void onSavesLoaded(List<MediaSave> savesList) {
                        refreshIds(savesList);
                        repository.pruneBucket(currentUserId, new SavesVideoBucket(savesList));
                        buckets.insertOneOnOne(SAVES_TYPE, SAVES_TYPE);
                    }
                });
    }
}
