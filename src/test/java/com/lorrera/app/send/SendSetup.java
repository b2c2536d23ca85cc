package com.lorrera.app.send;

import static com.lorrera.app.StandIns.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.video.VideoPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the compose-and-send tests: the stand-ins with a team of three (Ann signed in), a recorded
 * video, and the started services run as Android runs them (one instance each, intents in turn).
 */
abstract class SendSetup {

    Application app;
    StandIns standIns;
    String ann, bob, cai;
    private final Map<Class<?>, Service> services = new HashMap<>();
    private final Map<Activity, ActivityController<?>> controllers = new LinkedHashMap<>();
    private final Set<Activity> resumed = new HashSet<>();
    private final Map<Class<?>, Intent> started = new HashMap<>();
    private int startId;

    @Before
    public void setUpStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        standIns.signInAs(ann);
        // the message store is a process-wide singleton: start each test with none stored
        VideoRepository.getInstance(app).clear();
    }

    @After
    public void stopStandIns() {
        // the user leaves the screens still open, so none of them hears the next test's events
        for (Map.Entry<Activity, ActivityController<?>> open : controllers.entrySet()) {
            if (resumed.contains(open.getKey())) open.getValue().pause();
            open.getValue().stop().destroy();
        }
        for (Service service : services.values()) service.onDestroy();
        standIns.stop();
    }

    /** What the camera hands the preview: a recording (one piece) under the id it was transcribed with. */
    VideoPreviewActivity openPreview(String mediaId, MediaRecipientSpec spec) throws IOException {
        File video = new File(app.getCacheDir(), mediaId + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[3000]);
        }
        Activity host = start(new Intent(app, Activity.class), Activity.class);
        VideoPreviewActivity.start(host, MediaFile.createTemporary(video.getPath()), null,
                Collections.singletonList(video), Collections.<File>emptyList(), spec, mediaId, false, false);
        return next(host, VideoPreviewActivity.class);
    }

    /** Opens a screen with this intent, as Android would. */
    <T extends Activity> T start(Intent intent, Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        resumed.add(controller.get());
        return controller.get();
    }

    /** Opens the screen the given one started last, which goes to the background. */
    <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        if (resumed.remove(from)) controllers.get(from).pause();
        started.put(expected, intent);
        return start(intent, expected);
    }

    /** The finished screen closes and hands its result to the one below, which comes back. */
    void back(Activity finished, Activity below) {
        if (!finished.isFinishing()) throw new AssertionError(finished + " did not finish");
        if (shadowOf(finished).getResultIntent() != null) {
            shadowOf(below).receiveResult(started.get(finished.getClass()), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        if (resumed.remove(finished)) controllers.get(finished).pause();
        controllers.remove(finished).stop().destroy();
        controllers.get(below).resume();
        resumed.add(below);
    }

    /** Runs the services the app started since the last call. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                Service service = services.get(cls);
                if (service == null) {
                    service = Robolectric.buildIntentService(cls, intent).create().get();
                    services.put(cls, service);
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, running the started services, until the condition holds. */
    void waitRunning(java.util.concurrent.Callable<Boolean> condition) {
        StandIns.waitFor(() -> {
            runServices();
            return condition.call();
        });
    }

    Message local(String mediaId) {
        return VideoRepository.getInstance(app).findById(mediaId);
    }

    /** The row of the recipient list showing this name. */
    static View row(RecyclerView list, String name) {
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Ticks the people in the recipient list, as a user taps their rows. */
    void choose(Activity recipients, String... names) {
        RecyclerView list = recipients.findViewById(R.id.video_recipient_directory_recycler_view);
        for (String name : names) {
            StandIns.waitFor(() -> row(list, name) != null);
            tap(row(list, name));
        }
    }
}
