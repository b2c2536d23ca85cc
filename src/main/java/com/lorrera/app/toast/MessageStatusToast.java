package com.lorrera.app.toast;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lorrera.app.Logger;
import com.lorrera.app.R;

/**
 * Simple class that shows toasts related to message statuses.
 */
public final class MessageStatusToast {
    /**
     * Shows up to the user when sending fails.
     */
    public static void showFailedToast(@NonNull Context context) {
        // Duration 0 selects the long display time. The text comes from the resource because
        // newBuilder presets the text to an empty string.
        Logger.info("MESSAGE STATUS: Failed");
        ToastModel.newBuilder()
                .setTextId(R.string.send_video_error_message)
                .setDuration(0)
                .build()
                .show(context);
    }
}
