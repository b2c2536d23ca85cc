/*
 * Connects cache results to a MessageView: a ready file goes to setVideoFile. Progress is applied
 * through post, because it can arrive from the worker thread copying the download. Both do nothing
 * once the view is collected.
 */
package com.lorrera.app.cache2;

import android.support.annotation.NonNull;

import com.lorrera.app.video.views.MessageView;

import java.io.File;

public class MessageCacheTarget extends CacheTarget<MessageView> {
    public MessageCacheTarget(@NonNull final MessageView view) {
        super(view);

    }

    @Override
    protected void onFileReady(@NonNull File file) {
        final MessageView view = getView();
        if (view != null) {
            view.setVideoFile(file);
        }
    }

    @Override
    protected void onProgress(final boolean indeterminate, final float progress) {
        final MessageView view = getView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setLoadingProgress(indeterminate, progress);
                }
            });
        }
    }
}
