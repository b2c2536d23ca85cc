/*
 * Reports whether the device has an active, connected network and logs how many milliseconds the
 * lookup took.
 */
package com.lorrera.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.lorrera.app.Logger;

/**
 * Manage network state
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(final @NonNull Context context) {
        final long start = System.currentTimeMillis();
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // This is the same test the connectivity poller uses, where a null NetworkInfo means there
        // is no network.
        final boolean networkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        final long end = System.currentTimeMillis();
        Logger.info("network check took: {}ms", end - start);
        return networkConnected;
    }
}
