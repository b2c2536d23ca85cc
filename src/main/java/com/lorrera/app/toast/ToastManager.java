package com.lorrera.app.toast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.Logger;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.events.DismissToastsEvent;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Singleton that manages a queue of toasts.
 */
public class ToastManager {
    /**
     * Toasts are shown in FIFO order. showing stays true from display() until the container
     * reports a dismiss.
     */
    @NonNull
    private final List<ToastModel> queue;
    @Nullable
    private SwipeToastView container;
    @NonNull
    private final SwipeToastView.DismissListener containerListener;
    private boolean showing;
    private boolean initRequested;
    @Nullable
    private ToastWindowHost window;
    private static ToastManager instance;

    private ToastManager() {
        queue = new ArrayList<>();
        containerListener = new SwipeToastView.DismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
                showNext();
            }
        };
        // The camera posts this as it opens. Heard as it is posted (no observeOn), so only the
        // toasts raised before it opened go, on every screen that opens it.
        EventBus.getInstance().getObservable().subscribe(new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event) {
                if (event instanceof DismissToastsEvent) {
                    clearAll();
                }
            }
        });
    }

    public static ToastManager getInstance() {
        // Created on first use.
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /** Takes the shown toast away and drops the queued ones. */
    public static void clearAll() {
        ToastManager.getInstance().queue.clear();
        ToastManager.getInstance().clear();
    }

    /**
     * Enqueues the toast. Will cascade into other shows in the background after the first completes.
     * @param context Context
     * @param toast Toast
     */
    public ToastManager enqueue(@NonNull Context context, @NonNull ToastModel toast) {
        this.queue.add(toast);
        return show(context);
    }

    public ToastManager show(@NonNull Context context) {
        // With no container yet, the overlay is requested once; initRequested blocks repeat
        // requests while the window attaches, and queued toasts wait for onContainerAvailable.
        if (this.container == null) {
            if (!initRequested) {
                initRequested = true;
                Logger.infoObject(this, "init needed");
                this.window = new ToastWindowHost()
                        .setManager(this)
                        .attachOverlay(context.getApplicationContext());
            }
        } else {
            showNext();
        }
        return this;
    }

    private void display(ToastModel toast) {
        Logger.infoObject(this, "showing: {}", toast);
        showing = true;
        if (container != null) {
            // Display the toast.
            container.showToast(toast);
        } else {
            com.crash.reporting.CrashReporter.logException(new RuntimeException("How is container null?"));
        }
    }

    private void showNext() {
        // Only one toast is shown at a time; the next one is displayed only after the dismiss
        // callback resets showing.
        if (!showing && !this.queue.isEmpty()) {
            Logger.infoObject(this, "Queue is: {}", this.queue);
            display(queue.remove(0));
            Logger.infoObject(this, "Queue after remove is: {}", this.queue);
        }
    }

    void onContainerAvailable(SwipeToastView container) {
        Logger.infoObject(this, "container available: {}", container);
        // Reset so that a later show() after clear() can request a new window.
        initRequested = false;
        this.container = container;
        this.container.setListener(this.containerListener);
        showNext();
    }

    public void clear() {
        // The listener is dropped after dismiss() so the ending animation does not chain into the
        // next toast, so showing is reset here. The queue itself is not emptied. A window still
        // attaching is dropped too, so the next show() requests a new one.
        showing = false;
        initRequested = false;
        if (this.container != null) {
            this.container.dismiss();
            this.container.setListener(null);
            this.container = null;
        }
        if (this.window != null) {
            this.window.removeViews();
            this.window = null;
        }
    }
}
