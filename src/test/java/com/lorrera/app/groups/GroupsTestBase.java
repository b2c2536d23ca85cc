package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.video.info.ThreadInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the groups tests: a small team (Ann signed in, Bob, Cai, Dan), Ann's group "Design team" with
 * Bob and Cai, a 1:1 message from Bob; the local DB synced as the main page does (directory, then threads).
 * Screens are started from the screens that start them in the app, and destroyed after each test so no bus
 * subscription outlives it.
 */
abstract class GroupsTestBase {
    StandIns standIns;
    Application app;
    String ann, bob, cai, dan, team;
    /** The thread screen openInfo went through. */
    ThreadActivity thread;
    final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        dan = standIns.backend.addUser("dan@acme.example", "Dan", "Moss", "password1");
        team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.backend.postMessage(bob, "text/plain", "Morning!", Arrays.asList(ann), null);
        standIns.signInAs(ann);
        sync();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that finished itself may refuse a second destroy
            }
        }
        StandIns.settle(100);
        standIns.stop();
    }

    /** What the main page does on start: the directory, then a full sync of the threads into the local DB. */
    void sync() {
        final boolean[] done = new boolean[2];
        RemoteRepository.loadDirectory(app).subscribe(new LoggingSubscriber<Object>(this) {
            @Override public void onNext(Object o) {
                done[0] = true;
            }
        });
        StandIns.waitFor(() -> done[0]);
        RemoteRepository.syncThreads(app, true).subscribe(new LoggingSubscriber<Void>(this) {
            @Override public void onNext(Void v) {
                done[1] = true;
            }
        });
        StandIns.waitFor(() -> done[1]);
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        T activity = c.setup().get();
        StandIns.settle(300);
        return activity;
    }

    /** The activity the given one started last (after its bus events have run), built and shown. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        StandIns.settle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        return start(cls, intent);
    }

    Activity host() {
        return start(Activity.class, new Intent(app, Activity.class));
    }

    /** The main page, as the launcher opens it for a signed-in person. */
    MainActivity openMain() {
        Activity host = host();
        BootstrapActivity.startNormalFlow(host, new Bundle());
        MainActivity main = next(host, MainActivity.class);
        StandIns.waitFor(() -> texts(main.getWindow().getDecorView()).contains("Design team"));
        return main;
    }

    ThreadActivity openThread(String threadId) {
        Activity host = host();
        ThreadActivity.start(host, threadId);
        return next(host, ThreadActivity.class);
    }

    /** Thread info, opened with the thread screen's settings button. */
    ThreadInfoActivity openInfo(String threadId) {
        thread = openThread(threadId);
        thread.findViewById(R.id.settings_button).performClick();
        ThreadInfoActivity info = next(thread, ThreadInfoActivity.class);
        StandIns.waitFor(() -> row(info, R.id.recycler_view, "Add people") != null && find(info.getWindow().getDecorView(), ProgressBar.class, null) == null);
        return info;
    }

    Bucket bucket(String id) {
        return BucketTable.getInstance(app).getBucket(id);
    }

    /** The shown row of a list that holds this text, or null. */
    static View row(Activity activity, int listId, String text) {
        return StandIns.row(activity.findViewById(listId), text);
    }

    /** A finger held on the view past the long-press time, as a person selects a row. */
    static void longPress(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        StandIns.settle(300);
    }

    static void tap(Activity activity, int listId, String text) {
        View row = row(activity, listId, text);
        if (row == null) throw new AssertionError("no row '" + text + "' in " + texts(activity.findViewById(listId)));
        row.performClick();
        StandIns.settle(200);
    }
}
