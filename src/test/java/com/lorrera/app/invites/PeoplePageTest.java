package com.lorrera.app.invites;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.tap;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.ContactSyncRepository;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.mainpage.pages.InvitesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared setup of the People page tests: the stand-ins with Ann (signed in) and her coworker Bob, the main
 * screen on its People tab (InvitesFragment), and a person's steps on it.
 */
@Config(qualifiers = "h800dp") // a phone tall enough to show the page's people without scrolling
public abstract class PeoplePageTest {

    protected Application app;
    protected StandIns standIns;
    protected String bob;
    protected ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        // the app's contact store outlives a test (one process runs them all): start as a fresh process would
        ContactSyncRepository.getInstance(app).clear();
        String ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.signInAs(ann);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup nav = main.get().findViewById(R.id.main_bottom_navigation);
        tap(nav.getChildAt(1));
        waitForText("Bob Stone");
    }

    @After
    public void tearDown() {
        StandIns.settle(50); // runs what taps posted (ButterKnife re-enables clicks through a post)
        main.pause().stop().destroy();
        standIns.stop();
    }

    /** The page's menu, "Add contacts": the dialog of invite sources. */
    protected Dialog openInviteSources() {
        tap(page().findViewById(R.id.connector_menu_item));
        tap(page().findViewById(R.id.add_contacts_button));
        return ShadowDialog.getLatestDialog();
    }

    protected List<String> syncedEmails(String source) {
        List<String> emails = new ArrayList<>();
        for (Map<String, Object> record : standIns.backend.syncedContacts()) {
            if (source.equals(record.get("source"))) emails.add((String) ((Map<?, ?>) record.get("contact")).get("email"));
        }
        return emails;
    }

    protected InvitesFragment fragment() {
        for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof InvitesFragment) return (InvitesFragment) f;
        }
        throw new AssertionError("no People page");
    }

    protected View page() {
        return fragment().getView();
    }

    protected void waitForText(String text) {
        StandIns.waitFor(() -> find(page(), TextView.class, text) != null);
    }
}
