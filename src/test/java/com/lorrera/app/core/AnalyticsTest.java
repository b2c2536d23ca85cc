package com.lorrera.app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lorrera.app.StandIns;
import com.lorrera.app.analytics.AppEntryEvent;
import com.lorrera.app.analytics.MixpanelManager;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Analytics events (MixpanelManager): what the app logs reaches the analytics endpoint of its backend,
 * attributed to the signed-in user, once the app goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;
    private StandIns standIns;
    private String ann;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** The Login event the stand-in received, or null. */
    private Map<?, ?> login() {
        for (Map<String, Object> received : standIns.backend.analyticsEvents()) {
            Map<?, ?> event = (Map<?, ?>) received.get("event");
            if ("track".equals(received.get("kind")) && "Login".equals(event.get("event"))) return event;
        }
        return null;
    }

    @Test
    public void loggedEventReachesTheStandInWhenTheAppGoesToTheBackground() {
        MixpanelManager analytics = MixpanelManager.getInstance(app);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // signing in identifies the user and logs the entry
        analytics.identifyUser(standIns.signInAs(ann));
        analytics.logEvent(new AppEntryEvent(AppEntryEvent.EntryType.LOGIN));

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        StandIns.waitFor(() -> login() != null);
        assertEquals(ann, ((Map<?, ?>) login().get("properties")).get("distinct_id"));
    }
}
