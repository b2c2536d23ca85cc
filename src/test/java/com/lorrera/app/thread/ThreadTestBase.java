package com.lorrera.app.thread;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.thread.adapter.MessageLayout;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.views.UpdateLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up of the thread tests: the stand-ins with a small team (Ann, who is signed in, Bob and Cai in the
 * "Design team" group), the way a user opens a thread (the conversation list), and helpers that look at the screen.
 */
public abstract class ThreadTestBase {
    StandIns standIns;
    Application app;
    String ann, bob, cai, team;
    ActivityController<ThreadActivity> thread;
    final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.startFresh(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.signInAs(ann);
    }

    /** Starts an activity as the system would for this intent; the test's end closes it again. */
    <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // closing the screens stops their timers, players and subscriptions, which would otherwise run into the next test
        for (int i = launched.size() - 1; i >= 0; i--) {
            try {
                launched.get(i).pause();
            } catch (RuntimeException e) {
                // already paused by the test
            }
        }
        StandIns.settle(500); // a full-screen message animates back to its row on pause
        for (int i = launched.size() - 1; i >= 0; i--) {
            try {
                launched.get(i).stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        StandIns.settle(50);
        standIns.stop();
    }

    String post(String from, String text) throws InterruptedException {
        Thread.sleep(3); // distinct creation times, as messages sent one after another have
        return standIns.backend.postMessage(from, "text/plain", text, null, Arrays.asList(team));
    }

    /** Opens a thread as a user does: the main page's conversation list, a tap on the thread's row. */
    ThreadActivity open(final String title) {
        return open(title, null);
    }

    /** The same, once the thread's row shows this latest message. */
    @SuppressWarnings("unchecked")
    ThreadActivity open(final String title, final String latest) {
        final Activity main = launch(MainActivity.class, null);
        final View[] row = new View[1];
        waitFor(main, () -> (row[0] = find(main.getWindow().getDecorView(), UpdateLayout.class, title)) != null
                && (latest == null || texts(row[0]).contains(latest)));
        row[0].performClick();
        Intent intent = next(main).intent;
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        final ThreadActivity activity = launch(ThreadActivity.class, intent);
        thread = (ActivityController<ThreadActivity>) launched.get(launched.size() - 1);
        waitFor(activity, () -> row(activity, null) != null);
        return activity;
    }

    /** StandIns.waitFor, telling on a timeout what the screen shows. */
    static void waitFor(Activity screen, java.util.concurrent.Callable<Boolean> condition) {
        try {
            StandIns.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("condition not met in time; " + screen.getClass().getSimpleName() + " shows "
                    + texts(screen.getWindow().getDecorView()) + (screen.getIntent() == null ? "" : ", started with " + screen.getIntent().getExtras()), e);
        }
    }

    /** The next activity this one starts (for a result or not). */
    static ShadowActivity.IntentForResult next(Activity activity) {
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    /** The message row showing this text (any message row for null). */
    static MessageLayout row(ThreadActivity activity, String text) {
        return find(activity.findViewById(R.id.recycler_view), MessageLayout.class, text);
    }

    /** Runs the services the screen started (MediaService's uploads and sends), as the system would. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(MediaService.class, intent).create().handleIntent();
        }
    }

    Dialog openActions(ThreadActivity activity, String text) {
        StandIns.settle(100); // ButterKnife lets one click through per main-loop turn
        row(activity, text).findViewById(R.id.menu_button).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    Dialog shareMenu(ThreadActivity activity) {
        openActions(activity, "Bob Stone").findViewById(R.id.share_media).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.lorrera.app.views.ShareMenuDialog && ShadowDialog.getLatestDialog().isShowing());
        StandIns.settle(50);
        return ShadowDialog.getLatestDialog();
    }

    static byte[] download(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return org.apache.commons.io.IOUtils.toByteArray(in);
        }
    }

    static byte[] png(int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A finger on a view and off again. */
    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static byte[] video() throws java.io.IOException {
        try (java.io.InputStream in = ThreadTestBase.class.getResourceAsStream("/thread/long.mp4")) {
            return org.apache.commons.io.IOUtils.toByteArray(in); // a 10-minute clip: it plays on through a test
        }
    }

    static com.lorrera.app.video.views.MessageView tile(ThreadActivity activity, String caption) {
        MessageLayout row = row(activity, caption);
        return row == null ? null : (com.lorrera.app.video.views.MessageView) row.findViewById(R.id.primary);
    }

    static void type(EditText field, String text) {
        field.setText(text);
        field.setSelection(field.length());
        StandIns.settle(50);
    }

    Map<String, Object> lastMedia() {
        Map<String, Object> last = null;
        for (String id : standIns.backend.mediaIds()) last = standIns.backend.media(id);
        return last;
    }

    /** Hears a tile's player start and pause, as the tile's progress bars do. */
    static class Played implements com.lorrera.app.video.ReactionListener {
        volatile boolean started;

        Played(com.lorrera.app.video.views.MessageView tile) {
            tile.addPlaybackListener(this);
        }

        @Override
        public void onReaction(String id, int state, long progressMillis, long durationMillis) {
            if (state == 1) started = true; // playing (2 ended, 3 paused)
        }
    }
}
