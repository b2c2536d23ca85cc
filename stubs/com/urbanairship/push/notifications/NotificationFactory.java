// Stand-in for the Urban Airship SDK's NotificationFactory (not served on Maven Central): only the
// members this app calls; builds the system notification for a push with the support library.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UAStringUtil;

public class NotificationFactory {

    /** The notification channel of the notifications this factory builds. */
    public static final String DEFAULT_CHANNEL = "com.urbanairship.default";

    private final Context context;

    public NotificationFactory(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The notification for a push, or null to show none (a push without alert). */
    public Notification createNotification(PushMessage message, int notificationId) {
        if (UAStringUtil.isEmpty(message.getAlert())) {
            return null;
        }
        return createNotificationBuilder(message, notificationId,
                new NotificationCompat.BigTextStyle().bigText(message.getAlert())).build();
    }

    /** A builder with the push's title (default: the app's name) and alert, the app icon and the style. */
    public NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId,
                                                               NotificationCompat.Style defaultStyle) {
        CharSequence title = UAStringUtil.isEmpty(message.getTitle())
                ? context.getApplicationInfo().loadLabel(context.getPackageManager())
                : message.getTitle();
        return new NotificationCompat.Builder(context, DEFAULT_CHANNEL)
                .setContentTitle(title)
                .setContentText(message.getAlert())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setStyle(defaultStyle);
    }
}
