package com.lorrera.app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.mainpage.MainPageTest;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notification settings, opened from the main page's drawer: loaded from and saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    private StandIns standIns;
    private String ann;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standIns = StandIns.startFresh(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.backend.createGroup(ann, "Design team", Collections.singletonList(bob));
        standIns.signInAs(ann);
    }

    @After
    public void tearDown() {
        MainPageTest.finish(standIns);
    }

    @Test
    public void settingsLoadFromTheServerAndChangesAreSaved() throws Exception {
        // email off (showing a switch that changes saves it at once, so only push is saved back on opening)
        ApiClients.getApi().updateNotificationSetting("emailChannel", false).toBlocking().first();
        MainActivity main = (MainActivity) MainPageTest.launch();
        main.findViewById(R.id.drawer_notifications).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<NotificationSettingActivity> controller =
                Robolectric.buildActivity(NotificationSettingActivity.class, open).setup();
        NotificationSettingActivity settings = controller.get();
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.mobile_switch);
        SwitchCompat email = (SwitchCompat) settings.findViewById(R.id.email_switch);
        StandIns.waitFor(() -> push.isEnabled() && email.isEnabled());
        assertTrue(push.isChecked());
        assertFalse(email.isChecked());

        settings.findViewById(R.id.email_switch_label).performClick();
        StandIns.waitFor(() -> standIns.backend.notificationSettings(ann).get("emailChannel"));
        assertTrue(standIns.backend.notificationSettings(ann).get("pushChannel"));

        // shown as saved when the screen comes back
        controller.pause().stop().destroy();
        settings = MainPageTest.open(NotificationSettingActivity.class, open);
        SwitchCompat emailAgain = (SwitchCompat) settings.findViewById(R.id.email_switch);
        StandIns.waitFor(emailAgain::isEnabled);
        assertTrue(emailAgain.isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.mobile_switch)).isChecked());
    }

    @Test
    public void aChangeTheServerRefusesIsReported() throws Exception {
        // off already, so showing it changes no switch (a change is saved at once)
        ApiClients.getApi().updateNotificationSetting("pushChannel", false).toBlocking().first();
        NotificationSettingActivity settings = MainPageTest.open(NotificationSettingActivity.class, null);
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.mobile_switch);
        StandIns.waitFor(push::isEnabled);
        standIns.backend.failNext("users/me/notification-settings/pushChannel");
        settings.findViewById(R.id.mobile_switch_label).performClick();
        StandIns.waitFor(() -> StandIns.toastTexts().contains("\ud83d\udc94 Could not update notification preference"));
        assertFalse(standIns.backend.notificationSettings(ann).get("pushChannel"));
    }
}
