/*
 * Holds a view through a weak reference, along with the url it was last bound to and whether it is
 * attached to a window. A finished file reaches onFileReady only when its url equals the latest
 * setUrl value and the view is attached. A download that completes after the view was rebound or
 * detached is therefore dropped.
 */
package com.lorrera.app.cache2;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrera.app.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class CacheTarget<T extends View> implements View.OnAttachStateChangeListener {
    @NonNull
    private final WeakReference<T> viewRef;
    @Nullable
    private String url;
    private boolean detached;

    public CacheTarget(@NonNull T view) {
        viewRef = new WeakReference<>(view);
    }

    public void notifyFileAvailable(@NonNull String url, @NonNull File file) {
        if (url.equals(this.url) && !isDetached()) {
            onFileReady(file);
        } else {
            Logger.infoObject(this, "Making file available failed. Urls match: {}, !isDetached: {}", url.equals(this.url), !detached);
        }
    }

    protected abstract void onProgress(boolean indeterminate, float progress);

    @Override
    public void onViewAttachedToWindow(View v) {
        detached = false;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detached = true;
    }

    protected abstract void onFileReady(File file);

    public boolean isDetached() {
        return detached;
    }

    @Nullable
    public T getView() {
        return viewRef.get();
    }

    public void setUrl(@NonNull String url) {
        this.url = url;
    }
}
