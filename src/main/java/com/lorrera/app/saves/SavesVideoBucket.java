/*
 * Adapts a list of MediaSave into a VideoBucket under the saves thread id. The bucket holds only
 * the non-null Video objects, in list order, and has no contact, group or activity date.
 */
package com.lorrera.app.saves;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.models.Video;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.models.VideoGroup;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class SavesVideoBucket extends VideoBucket {

    @NonNull
    private final List<Video> videos;

    public SavesVideoBucket(List<MediaSave> saves) {
        // Sized to the save count as an upper bound, since saves without media are skipped.
        videos = new ArrayList<>(saves.size());
        for (MediaSave save : saves) {
            Video video = save.media();
            if (video != null) {
                videos.add(video);
            }
        }
    }

    @Nullable
    @Override
    public String contactId() {
        return null;
    }

    @Nullable
    @Override
    public List<Video> videos() {
        return videos;
    }

    @Nullable
    @Override
    public VideoGroup group() {
        return null;
    }

    @Nullable
    @Override
    public DateTime mostRecentActivityDate() {
        return null;
    }

    @Override
    @NonNull
    public String getThreadId() {
        // Uses the same constant that SavesRegistry inserts as its thread row, so both refer to
        // the same thread.
        return SavesRegistry.SAVES_TYPE;
    }
}
