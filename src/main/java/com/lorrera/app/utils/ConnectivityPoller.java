/*
 * Checks network connectivity every 15 seconds while polling is active and, when no network is
 * connected but the app has a current user, posts an ActionDialogDismissedEvent on the shared
 * event bus. startPolling subscribes an RxJava interval whose ticks call checkConnectivity, and
 * stopPolling unsubscribes it. pollSubscription is only assigned in startPolling, so stopPolling
 * must come after it.
 */
package com.lorrera.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.ActionDialogDismissedEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class ConnectivityPoller {

    // should be false
    private static final boolean DEBUG = false;
    @NonNull
    private final ConnectivityManager connectivityManager;
    @NonNull
    private final EventBus eventBus;
    private Subscription pollSubscription;

    public ConnectivityPoller(@NonNull final Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        eventBus = EventBus.getInstance();
    }

    public void startPolling() {
        // Observable.interval emits its first tick only after one full 15-second period, so no
        // check runs at the moment polling starts; ticks count 0, 1, 2 and so on.
        pollSubscription = Observable.interval(15, TimeUnit.SECONDS).subscribe(new LoggingSubscriber<Long>(this, "polling") {
            @Override
            public void onNext(final Long some) {
                onPoll(some);
            }

            public void onPoll(final Long some) {
                // The tick is handed to the base subscriber's onNext before the connectivity check
                // runs.
                super.onNext(some);
                checkConnectivity();
            }
        });
    }

    public void stopPolling() {
        pollSubscription.unsubscribe();
    }

    private void checkConnectivity() {
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at all counts as disconnected, the same as an inactive one.
        final boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        final boolean hasUser = HelpfulApplication.hasCurrentUser();
        // The event is posted again on every tick for as long as both conditions hold, and nothing
        // is posted while connected or when there is no user.
        if (!connected && hasUser) {
            eventBus.post(new ActionDialogDismissedEvent());
        }
    }
}
