package com.lorrera.app.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.views.ConnectorUpdateActionDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The main page from the launcher: the conversation list synced from the stand-in, actions on a
 * conversation and the page's frame.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /** The activities a test opened, closed by finish(). */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    private StandIns standIns;
    private String ann;
    private String bob;
    private String cai;
    private String team;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standIns = StandIns.startFresh(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.backend.postMessage(bob, "text/plain", "Morning!", Arrays.asList(ann), null);
        standIns.backend.postMessage(cai, "text/plain", "Standup moved", null, Arrays.asList(team));
    }

    @After
    public void tearDown() {
        finish(standIns);
    }

    /**
     * Runs what the test's last steps left queued on the main thread (ButterKnife's click debouncing turns
     * clicks back on in a posted task, kept in a static field), closes the activities the test opened and stops
     * the stand-ins.
     */
    public static void finish(StandIns standIns) {
        shadowOf(Looper.getMainLooper()).idle();
        // activities left open would stay subscribed to the app's event bus (a static) in later tests
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        opened.clear();
        standIns.stop();
    }

    /** Starts the launcher and follows the activities it starts; returns the last. */
    public static Activity launch() throws Exception {
        Activity activity = open(BootstrapActivity.class, null);
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = open(cls, next);
        }
        return activity;
    }

    /** Starts an activity with the intent; finish() closes it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void waitForList(Activity main, int n) {
        StandIns.waitFor(() -> titles(main).size() == n);
    }

    public static List<String> titles(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void signedInUserSeesConversationsFromServerAndOpensOne() throws Exception {
        standIns.signInAs(ann);
        final Activity main = launch();
        assertTrue(main instanceof MainActivity);
        StandIns.waitFor(() -> titles(main).containsAll(Arrays.asList("Design team", "Bob Stone")));
        assertNotNull(BucketTable.getInstance(main).getBucket(team));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        list.getChildAt(titles(main).indexOf("Design team")).performClick();
        StandIns.settle(200);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(team, thread.getStringExtra("KEY_THREAD_ID"));
    }

    @Test
    public void badgeCountsUnwatchedConversationsAndPullToRefreshFetchesNewOnes() throws Exception {
        standIns.signInAs(ann);
        final Activity main = launch();
        waitForList(main, 2);
        final TextView badge = (TextView) main.findViewById(R.id.updates_badge);
        StandIns.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        standIns.backend.postMessage(cai, "text/plain", "Lunch?", Arrays.asList(ann), null);
        pull((SwipeRefreshLayout) main.findViewById(R.id.pull_to_refresh_layout));
        StandIns.waitFor(() -> titles(main).contains("Cai Wu"));
        StandIns.waitFor(() -> "3".equals(badge.getText().toString()));

    }

    /** Drags the list down by a third of the screen, as a pull to refresh. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 4f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
        // The spinner's move into place is a view animation, which Robolectric doesn't run: end it as it would
        // end, which starts the refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((Animation.AnimationListener) listener.get(layout)).onAnimationEnd(null);
    }

    @Test
    public void unverifiedUserIsPromptedAndCanResendTheEmail() throws Exception {
        standIns.backend.user(ann).put("emailVerified", false);
        standIns.backend.user(ann).remove("domain");
        standIns.signInAs(ann);
        final Activity main = open(MainActivity.class, null);
        View prompt = main.findViewById(R.id.verify_email_prompt);
        waitForList(main, 2);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        StandIns.waitFor(() -> standIns.backend.verificationEmails().size() == 1);
        assertEquals("ann@acme.example", standIns.backend.verificationEmails().get(0).get("to"));
    }

    /** Long-presses a conversation and taps an action of the dialog that opens. */
    static void action(Activity main, String title, int actionId) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        list.getChildAt(titles(main).indexOf(title)).performLongClick();
        StandIns.settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectorUpdateActionDialog);
        dialog.findViewById(actionId).performClick();
        StandIns.settle(100);
    }

    @Test
    public void conversationActionsReachTheServer() throws Exception {
        standIns.signInAs(ann);
        final Activity main = launch();
        waitForList(main, 2);

        // mute for an hour
        action(main, "Design team", R.id.connector_mute_menu_title);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mute_layout).getVisibility());
        main.findViewById(R.id.one_hour).performClick();
        StandIns.waitFor(() -> standIns.backend.mutes(ann).containsKey(team));
        StandIns.waitFor(() -> main.findViewById(R.id.mute_layout).getVisibility() == View.GONE);

        // leave the group, after confirming: it is shown above another conversation, which moves up
        assertEquals(Arrays.asList("Design team", "Bob Stone"), titles(main));
        action(main, "Design team", R.id.connector_leave_menu_title);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIns.waitFor(() -> !((List<?>) standIns.backend.group(team).get("members")).contains(ann));
        StandIns.waitFor(() -> titles(main).equals(Arrays.asList("Bob Stone")));

        // archive: the conversation leaves the list on the next refresh
        action(main, "Bob Stone", R.id.connector_archive_menu_title);
        StandIns.waitFor(() -> standIns.backend.archives(ann).containsKey(bob));
        pull((SwipeRefreshLayout) main.findViewById(R.id.pull_to_refresh_layout));
        StandIns.waitFor(() -> titles(main).isEmpty());
        assertNull(BucketTable.getInstance(main).getBucket(team));
    }

    @Test
    public void failedActionsTellTheUserAndKeepTheConversation() throws Exception {
        standIns.signInAs(ann);
        final Activity main = launch();
        waitForList(main, 2);

        standIns.backend.failNext("threads/" + team + "/mute");
        action(main, "Design team", R.id.connector_mute_menu_title);
        main.findViewById(R.id.one_day).performClick();
        StandIns.waitFor(() -> StandIns.toastTexts().contains("An error occurred upon muting. Please try again."));
        assertFalse(((Dialog) ShadowDialog.getLatestDialog()).isShowing()); // the spinner
        assertTrue(standIns.backend.mutes(ann).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the toast goes

        standIns.backend.failNext("groups/" + team + "/members");
        action(main, "Design team", R.id.connector_leave_menu_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIns.waitFor(() -> StandIns.toastTexts().contains("An error occurred upon leaving the group. Please try again."));
        assertTrue(((List<?>) standIns.backend.group(team).get("members")).contains(ann));
        assertNotNull(BucketTable.getInstance(main).getBucket(team));
        assertTrue(titles(main).contains("Design team"));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void bottomNavigationSwitchesPagesAndShowsThePeopleHintOnce() throws Exception {
        standIns.signInAs(ann);
        final MainActivity main = (MainActivity) launch();
        waitForList(main, 2);
        ViewGroup nav = (ViewGroup) main.findViewById(R.id.main_bottom_navigation);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.main_view_pager);

        nav.getChildAt(1).performClick();
        StandIns.waitFor(() -> pager.getCurrentItem() == 1);
        View hint = main.findViewById(R.id.ftux_invite_coworkers);
        StandIns.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ok_invites_ftux).performClick();
        assertEquals(View.GONE, hint.getVisibility());

        nav.getChildAt(2).performClick();
        StandIns.waitFor(() -> pager.getCurrentItem() == 2);
        nav.getChildAt(1).performClick();
        StandIns.settle(300);
        assertEquals(View.GONE, hint.getVisibility());

        main.onBackPressed();
        StandIns.waitFor(() -> pager.getCurrentItem() == 0);
        assertTrue(nav.getChildAt(0).isSelected());
    }

    @Test
    public void newUserIsAskedForContactsThenShownTheHomeHint() throws Exception {
        standIns.signInAs(ann);
        PreferenceUtils.enableHomeFtux(standIns.context);
        final MainActivity main = (MainActivity) launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(5, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);

        main.onRequestPermissionsResult(5, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        View hint = main.findViewById(R.id.ftux_home_coworkers);
        assertEquals(View.VISIBLE, hint.getVisibility());
        main.findViewById(R.id.ok_button).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertFalse(PreferenceUtils.shouldShowHomeFtux(main));
    }

    @Test
    public void mainPageOpenedAfterSendingInvitesSaysSoOnce() throws Exception {
        standIns.signInAs(ann);
        Bundle extras = new Bundle();
        extras.putBoolean("SHOW_INVITE_SNACKBAR", true);
        MainActivity main = open(MainActivity.class, new Intent().putExtras(extras));
        main.onWindowFocusChanged(true); // the window shows
        StandIns.waitFor(() -> StandIns.toastTexts().contains("Invites sent"));
        main.onWindowFocusChanged(false);
        main.onWindowFocusChanged(true);
        assertFalse(main.getIntent().hasExtra("SHOW_INVITE_SNACKBAR"));
    }

    @Test
    public void drawerShowsTheUserAndVersionAndOpensTheTerms() throws Exception {
        standIns.signInAs(ann);
        final MainActivity main = (MainActivity) launch();
        waitForList(main, 2);
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);

        main.findViewById(R.id.drawer_button).performClick();
        StandIns.settle(200);
        animate(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString());
        assertEquals("ann@acme.example", ((TextView) main.findViewById(R.id.drawer_user_email)).getText().toString());
        assertEquals("Version 1.0.1", ((TextView) main.findViewById(R.id.app_version)).getText().toString());

        main.findViewById(R.id.drawer_terms).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(MainActivity.TERMS_URL, terms.getDataString());
    }

    /**
     * Runs a second of frames: Robolectric doesn't draw on its own, and scrolling animations (the drawer's
     * slide) move on as the view is drawn.
     */
    static void animate(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
