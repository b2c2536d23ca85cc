package com.lorrera.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.standin.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The onboarding tutorial videos on the first sign-in screen, the hidden dialog that switches the API
 * endpoint and restarts the app fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest extends SignInFlow {

    private static List<SignInVideoView> videos(ViewPager pager) {
        List<SignInVideoView> videos = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) videos.add((SignInVideoView) pager.getChildAt(i));
        return videos;
    }

    private static int selectedDot(View screen) {
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = screen.findViewById(dots[i]);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.selected_dot) return i;
        }
        return -1;
    }

    @Test
    public void firstLaunchPlaysTheTutorialVideosFullscreen() {
        SignInActivity activity = startSignIn();
        View screen = screen(activity);
        ViewPager pager = screen.findViewById(R.id.videos_scroll);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> titles = new ArrayList<>();
        for (SignInVideoView video : videos(pager)) {
            titles.add(video.titleView.getText().toString());
            assertTrue(video.player.getPlayWhenReady());
        }
        assertTrue(titles.contains("Welcome to Clipcast, a video app for work."));
        assertTrue(titles.contains("Show off your culture and have fun with your team."));

        pager.setCurrentItem(2, false);
        assertEquals(2, selectedDot(screen));

        // the system short of memory: the videos stop
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        StandIns.settle(200);
        for (SignInVideoView video : videos(pager)) assertNull(video.player);
    }

    @Test
    public void afterAFirstSignInTheEmailScreenIsNotFullscreen() {
        BootstrapActivity.getLaunchStatePrefs(app).edit().putString("launch_state", "SIGNED_IN").commit();
        SignInActivity activity = startSignIn();
        StandIns.settle(700);

        assertTrue(shown(activity) instanceof SignInEmailFragment);
        assertFalse((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /** Quick taps on the left half of the email screen. */
    private static void tapLeft(View container, int times) {
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            float y = container.getHeight() - 2;
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, y, 0);
            container.dispatchTouchEvent(down);
            container.dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
        }
    }

    @Test
    public void tenTapsOpenTheEndpointDialogAndTheAppRestartsOnTheNewEndpoint() throws Exception {
        BackendServer other = new BackendServer().start();
        try {
            other.addUser("zed@other.example", "Zed", "Ray", "password1");
            SignInActivity activity = startSignIn();
            View container = screen(activity).findViewById(R.id.sign_in_email_fragment_container);
            tapLeft(container, 9);
            assertNull(ShadowDialog.getLatestDialog());
            tapLeft(container, 1);

            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ((RadioButton) dialog.findViewById(R.id.endpoint_change_custom_url)).setChecked(true);
            String hostAndPort = other.url().substring("http://".length(), other.url().length() - 1);
            ((TextView) dialog.findViewById(R.id.endpoint_change_custom_url_text)).setText(hostAndPort);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(other.url(), PreferenceUtils.getBaseUrl(app));
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(BootstrapActivity.class.getName(), startedClass(restart));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            assertTrue(activity.isFinishing());

            // the fresh start signs in against the new endpoint: it knows zed's account
            SignInActivity fresh = launch(SignInActivity.class,
                    shadowOf(launch(BootstrapActivity.class, restart).get()).getNextStartedActivity()).get();
            enterEmail(fresh, "zed@other.example");
            waitForScreen(fresh, SignInPasswordFragment.class);
        } finally {
            other.stop();
        }
    }
}
