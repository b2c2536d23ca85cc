/*
 * Starts an activity for an intent only when the package manager reports at least one activity
 * that can handle it, and returns whether an activity was started.
 */
package com.lorrera.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lorrera.app.Logger;
import com.lorrera.app.R;
import com.lorrera.app.toast.ToastModel;

public class IntentUtils {
    public static boolean startActivityIfAvailable(final @Nullable Activity activity, final @NonNull Intent intent) {
        boolean activityStarted = false;
        // A null activity starts nothing and returns false, without logging or showing a toast.
        if (activity != null) {
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivity(intent);
                activityStarted = true;
            } else {
                Logger.warn("Couldn't handle intent");
                com.crash.reporting.CrashReporter.logException(new RuntimeException("Couldn't handle intent"));
                ToastModel.newBuilder()
                        .setText(R.string.generic_api_error_message)
                        .build()
                        .show(activity);
            }
        }
        return activityStarted;
    }
}
