// Stand-in for the Urban Airship SDK's PushManager (not served on Maven Central): only the members
// this app calls, plus onPushReceived, through which a received push comes in (the stand-in has no
// push service of its own).
package com.urbanairship.push;

import android.app.Notification;
import android.support.v4.app.NotificationManagerCompat;

import com.urbanairship.push.notifications.NotificationFactory;

public class PushManager {

    private NotificationFactory notificationFactory;

    private int lastNotificationId;

    /** The factory that builds the notification of each received push. */
    public synchronized void setNotificationFactory(NotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }

    /**
     * Hands a received push to the notification factory and shows the notification it builds, if
     * any. Without a factory the push is dropped.
     */
    public void onPushReceived(PushMessage message) {
        NotificationFactory factory;
        int notificationId;
        synchronized (this) {
            factory = notificationFactory;
            notificationId = ++lastNotificationId;
        }
        if (factory == null) {
            return;
        }
        Notification notification = factory.createNotification(message, notificationId);
        if (notification != null) {
            NotificationManagerCompat.from(factory.getContext()).notify(notificationId, notification);
        }
    }
}
