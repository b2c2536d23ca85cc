/*
 * Describes one media entry for the library grid, built only through the two factories.
 * createVideo keeps the video's id, duration and an in-memory PNG thumbnail, while createImage
 * sets only the media and date.
 */
package com.lorrera.app.camerakit;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.joda.time.DateTime;

import com.lorrera.app.media.MediaFile;

public class GalleryItem {

    private MediaFile media;
    private ByteArrayOutputStream thumbnailStream;
    private long duration;
    private boolean isVideo = false;
    private long id;
    private DateTime date;

    private GalleryItem(MediaFile media) {
        this.media = media;
    }

    public long getId() {
        return id;
    }

    public MediaFile getMedia() {
        return media;
    }

    public static GalleryItem createVideo(MediaFile media, Bitmap thumbnail, long duration, long id, DateTime date) {
        GalleryItem item = new GalleryItem(media);
        item.isVideo = true;
        item.id = id;
        item.date = date;
        // A null thumbnail leaves thumbnailStream null, which the adapter checks before loading.
        if (thumbnail != null) {
            item.thumbnailStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, item.thumbnailStream);
        }
        item.duration = duration;

        return item;
    }

    public static GalleryItem createImage(MediaFile media, DateTime date) {
        GalleryItem item = new GalleryItem(media);
        item.date = date;
        return item;
    }

    public DateTime getDate() {
        return date;
    }

    /**
     * Returns the same field as getMedia.
     */
    public MediaFile getMediaFile() {
        return media;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public ByteArrayOutputStream getThumbnailStream() {
        return thumbnailStream;
    }

    public long getDuration() {
        return duration;
    }
}
