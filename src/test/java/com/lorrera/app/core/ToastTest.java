package com.lorrera.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.toast.MessageStatusToast;
import com.lorrera.app.toast.SwipeToastView;
import com.lorrera.app.toast.ToastManager;
import com.lorrera.app.toast.ToastModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * In-app toasts: queued toasts show one at a time in their own window, go after their time, and clear
 * takes them off the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the manager is a singleton: a new application gets a new toast window
        ReflectionHelpers.setStaticField(ToastManager.class, "instance", null);
    }

    /** This app's toast windows. */
    private List<SwipeToastView> toastWindows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<SwipeToastView> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof SwipeToastView && view.getContext().getApplicationContext() == app) {
                windows.add((SwipeToastView) view);
            }
        }
        return windows;
    }

    /** The text of the toast on screen, or null when none shows. */
    private String shownText() {
        for (SwipeToastView view : toastWindows()) {
            if (view.isShowing()) {
                return ((TextView) view.getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void queuedToastsShowOneAfterAnother() {
        ToastModel.newBuilder().text("Invite sent").emoji("\ud83d\udc8c").build().show(app);
        MessageStatusToast.showFailedToast(app);
        wait(0);

        assertEquals("\ud83d\udc8c Invite sent", shownText());
        wait(1500 + 300);
        assertEquals(app.getString(R.string.send_video_error_message), shownText());
        wait(2750 + 300);
        assertNull(shownText());
    }

    @Test
    public void clearTakesTheToastAwayAndLaterToastsStillShow() {
        // cleared while the windows are still attaching, at once and a moment later: nothing breaks, no window
        // is left, and the next toast gets a window
        ToastModel.newBuilder().message("Invite sent").build().show(app);
        ToastManager.clearAll();
        ToastModel.newBuilder().message("Invite sent").build().show(app);
        new Handler(Looper.getMainLooper()).post(ToastManager::clearAll);
        wait(0);
        assertTrue(toastWindows().isEmpty());

        ToastModel.newBuilder().message("Verification email resent").duration(-2).build().show(app);
        wait(0);
        assertEquals("Verification email resent", shownText());

        ToastManager.clearAll();
        wait(300);
        assertNull(shownText());

        ToastModel.newBuilder().message("Error uploading file").build().show(app);
        wait(0);
        assertEquals("Error uploading file", shownText());
    }
}
