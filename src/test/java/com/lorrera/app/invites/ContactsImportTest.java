package com.lorrera.app.invites;

import static com.lorrera.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.slack.SlackAuthActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Importing contacts from the People page into the contact-sync queue and up to the stand-in backend
 * (contacts/sync), after which the directory lists them: the phone's address book, Google, Slack.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsImportTest extends PeoplePageTest {

    @Test
    public void importsPhoneContacts() {
        phoneBook();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        tap(openInviteSources().findViewById(R.id.add_phone_contacts));

        waitForText("Fay Green");
        waitForText("Gil Hart");
        assertEquals(Arrays.asList("fay@acme.example", "gil@acme.example"), syncedEmails("PHONE"));
    }

    @Test
    public void refusedContactsPermissionReadsNothing() {
        phoneBook();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        tap(openInviteSources().findViewById(R.id.add_phone_contacts));

        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        StandIns.settle(500);
        assertEquals(0, DeviceContacts.queries);
        assertTrue(standIns.backend.syncedContacts().isEmpty());
    }

    @Test
    public void importsSlackTeam() {
        standIns.backend.addSlackMember("fay", "Fay", "Green", "fay@acme.example", false);
        standIns.backend.addSlackMember("gus", "Gus", "Ito", "gus@guest.example", true);
        tap(openInviteSources().findViewById(R.id.add_slack_contacts));

        // Slack's sign-in: the app opens it in the browser, which comes back to the app's /slack link
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SlackAuthActivity.class.getName(), signIn.getComponent().getClassName());
        ActivityController<SlackAuthActivity> slack = Robolectric.buildActivity(SlackAuthActivity.class, signIn).setup();
        Intent browser = shadowOf(slack.get()).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith("https://slack.com/oauth/authorize"));
        slack.pause().stop();
        slack.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/slack/?code=" + standIns.backend.slackCode())));
        slack.restart().resume();
        assertEquals(Activity.RESULT_OK, shadowOf(slack.get()).getResultCode());
        shadowOf(main.get()).receiveResult(signIn, Activity.RESULT_OK, shadowOf(slack.get()).getResultIntent());

        waitForText("Fay Green");
        assertEquals(Collections.singletonList("fay@acme.example"), syncedEmails("SLACK"));
    }

    @Test
    @Config(shadows = SignedInGoogleAccount.class)
    public void importsGoogleContacts() {
        standIns.backend.addGoogleContact("Ida", "Jones", "ida@acme.example");
        tap(openInviteSources().findViewById(R.id.add_google_contacts));

        // Google's account picker (Play services) answers with the account the person chose
        Intent picker = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(app.getPackageManager().resolveActivity(picker, 0));
        Intent chosen = new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, chosen);

        waitForText("Ida Jones");
        assertEquals(Collections.singletonList("ida@acme.example"), syncedEmails("GOOGLE"));
    }

    /** Play services' token for the signed-in Google account (GoogleAuthUtil is not rebuilt). */
    @Implements(GoogleAccountCredential.class)
    public static class SignedInGoogleAccount {
        @Implementation
        protected String getToken() {
            return "google-token";
        }
    }

    /** The phone's address book: two people with an email, one with only a phone number. */
    private static void phoneBook() {
        DeviceContacts.reset();
        DeviceContacts.add("Fay", "Green", "fay@acme.example", "+14155550101");
        DeviceContacts.add("Gil", "Hart", "gil@acme.example", null);
        DeviceContacts.add("Hal", "Ives", null, "+14155550102");
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }
}
