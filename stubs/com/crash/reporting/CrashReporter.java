// Stand-in for the app's crash reporter (no served library): only the members this app calls. It
// writes to the Android log only; nothing is kept or sent anywhere.
package com.crash.reporting;

import android.util.Log;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {}

    /** A breadcrumb message. */
    public static void report(String message) {
        Log.i(TAG, message);
    }

    /** A non-fatal error. */
    public static void report(Throwable throwable) {
        logException(throwable);
    }

    /** A non-fatal error. */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal", throwable);
    }
}
