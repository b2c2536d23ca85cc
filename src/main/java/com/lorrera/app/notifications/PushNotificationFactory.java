/*
 * Builds system notifications for incoming Urban Airship pushes and also posts app events from
 * them. When a push carries the "updates" extra, it starts UpdateHandlingService. It schedules an
 * ActionDialogDismissedEvent one second later on a shared background thread. When the app's task
 * is on top and the alert is real text, it also posts a ShowNotificationEvent for in-app display.
 * A push with an empty alert gets no system notification. Any other push gets a big-text
 * notification that passes through extendBuilder before it is built.
 */
package com.lorrera.app.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.lorrera.app.bus.EventBus;
import com.lorrera.app.events.ActionDialogDismissedEvent;
import com.lorrera.app.events.ShowNotificationEvent;
import com.lorrera.app.utils.StringUtils;
import com.lorrera.app.video.UpdateHandlingService;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.util.UAStringUtil;

import java.util.List;

public class PushNotificationFactory extends NotificationFactory {
    private final static long eventDelayMillis = 1000;

    /**
     * Shared by all instances, so every factory posts to the same handler thread.
     */
    private static HandlerThread handlerThread;
    private static Handler handler;

    public PushNotificationFactory(@NonNull Context context) {
        super(context);

        // A new looper thread starts only on the first construction or after the previous thread
        // has stopped.
        if(handlerThread == null || !handlerThread.isAlive()) {
            handlerThread = new HandlerThread("Notification Event Bucket");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    @Override
    @Nullable
    public final Notification createNotification(@NonNull PushMessage message, int notificationId) {
        String updates;
        // The updates string goes to the service unchanged; pushes without it skip this step.
        if ((updates = message.getPushBundle().getString("updates")) != null) {
            UpdateHandlingService.start(getContext(), updates);
        }

        // Runs on the background handler, so the event bus gets this event from that thread one
        // second after the push. This happens whether or not a notification is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new ActionDialogDismissedEvent());
            }
        }, eventDelayMillis);

        //When the user's app is in the foreground we should show the notification
        //bar instead.
        if(isAppForeground(getContext()) && StringUtils.isNotBlank(message.getAlert())
                && !StringUtils.isNumeric(message.getAlert())) {
            // The in-app event doesn't stop the system notification below; with a non-empty alert,
            // both are produced. Alerts made only of digits get no in-app event.
            if(StringUtils.isNotBlank(message.getTitle())) {
                EventBus.getInstance().post(new ShowNotificationEvent(message.getTitle() + ": " + message.getAlert()));
            } else {
                EventBus.getInstance().post(new ShowNotificationEvent(message.getAlert()));
            }
        }

        // The method is marked Nullable, and null here means this push produces no system
        // notification.
        if (UAStringUtil.isEmpty(message.getAlert())) {
            return null;
        }

        NotificationCompat.Builder notificationBuilder = createNotificationBuilder(message, notificationId,
                new NotificationCompat.BigTextStyle().bigText(message.getAlert()));

        return extendBuilder(notificationBuilder, message, notificationId).build();
    }

    public boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first task in the list is the most recent one, so its top activity is what the user
        // sees. An empty list counts as background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName taskInfo = tasks.get(0).topActivity;

        // Package names are compared without regard to case, and only a match with the app's own
        // package counts as foreground.
        if (!taskInfo.getPackageName().toString().equalsIgnoreCase(
                context.getPackageName().toString())) {
            //we have other apps in our view
            return false;
        }

        return true;
    }

    /**
     * Extend the notification builder.
     *
     * @param builder The notification builder.
     * @param message The push message.
     * @param notificationId An integer ID for the notification.
     * @return The extended builder.
     */
    public NotificationCompat.Builder extendBuilder(@NonNull NotificationCompat.Builder builder,
                                       @NonNull PushMessage message,
                                       int notificationId) {
        // Returns the builder unchanged; a subclass can override this to add to every notification
        // before it is built.
        return builder;
    }
}
