package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.invites.DeviceContacts;
import com.lorrera.app.slack.SlackAuthManager;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.video.GroupMembersActivity;
import com.lorrera.app.video.info.AddPeopleActivity;
import com.lorrera.app.video.info.ThreadInfoActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Add people, turn a 1:1 into a group, remove members, the group members list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MembersTest extends GroupsTestBase {

    private AddPeopleActivity openAddPeople(ThreadInfoActivity info) {
        tap(info, R.id.recycler_view, "Add people");
        AddPeopleActivity add = next(info, AddPeopleActivity.class);
        StandIns.waitFor(() -> row(add, R.id.recycler_view, "Dan Moss") != null);
        return add;
    }

    /** The choice of sources (phone, Google, Slack) that the list's "Find more people" row opens. */
    private static Dialog findMorePeople(AddPeopleActivity add) {
        tap(add, R.id.recycler_view, "Find more people");
        return ShadowDialog.getLatestDialog();
    }

    /** Whether contacts from this source reached the server (which lists them in the directory). */
    private boolean synced(String source) {
        return standIns.backend.syncedContacts().stream().anyMatch(record -> source.equals(record.get("source")));
    }

    private static boolean loading(Activity activity) {
        return find(activity.getWindow().getDecorView(), ProgressBar.class, null) != null;
    }

    @Test
    public void addsPersonToGroup() {
        ThreadInfoActivity info = openInfo(team);
        AddPeopleActivity add = openAddPeople(info);
        assertNull("members are not offered", row(add, R.id.recycler_view, "Bob Stone"));

        ViewGroup picture = row(add, R.id.recycler_view, "Dan Moss").findViewById(R.id.employee_image);
        assertEquals("one picture layout: its container and mask", 2, picture.getChildCount());
        tap(add, R.id.recycler_view, "Dan Moss");
        add.findViewById(R.id.add_button).performClick();

        StandIns.waitFor(add::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai, dan)), new HashSet<>((List<?>) standIns.backend.group(team).get("members")));
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai, dan)), new HashSet<>(Arrays.asList(bucket(team).getMemberIds().split(","))));
        StandIns.waitFor(() -> row(info, R.id.recycler_view, "Dan Moss") != null);
    }

    @Test
    public void importsPhoneContactsOnceTheUserAllowsIt() {
        DeviceContacts.reset();
        DeviceContacts.add("Fay", "Green", "fay@acme.example", null);
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AddPeopleActivity add = openAddPeople(openInfo(team));

        findMorePeople(add).findViewById(R.id.add_phone_contacts).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });

        StandIns.waitFor(() -> synced("PHONE") && !loading(add));
    }

    @Test
    @Config(shadows = RefusedGoogleAccount.class)
    public void importsWithNothingToAddLeaveTheScreenUsable() {
        // a phone book whose only person has no email
        DeviceContacts.reset();
        DeviceContacts.add("Hal", "Ives", null, "+14155550102");
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddPeopleActivity add = openAddPeople(openInfo(team));
        findMorePeople(add).findViewById(R.id.add_phone_contacts).performClick();
        StandIns.waitFor(() -> !loading(add));

        // Google refuses the account's token
        findMorePeople(add).findViewById(R.id.add_google_contacts).performClick();
        Intent picker = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        StandIns.waitFor(() -> StandIns.toastTexts().contains("Error occurred when syncing contacts") && !loading(add));
    }

    @Test
    public void importsSlackContactsAfterTheScreenWasPaused() {
        standIns.backend.addSlackMember("fay", "Fay", "Green", "fay@acme.example", false);
        SlackAuthManager.getInstance().requestToken(app, standIns.backend.slackCode()); // signed in to Slack before
        StandIns.waitFor(() -> SlackAuthManager.getToken(app) != null);
        AddPeopleActivity add = openAddPeople(openInfo(team));
        started.get(started.size() - 1).pause().resume(); // as a permission prompt does

        findMorePeople(add).findViewById(R.id.add_slack_contacts).performClick();
        StandIns.waitFor(() -> synced("SLACK") && !loading(add));
    }

    /** Play services refuses a token for the chosen Google account (GoogleAuthUtil is not rebuilt). */
    @Implements(GoogleAccountCredential.class)
    public static class RefusedGoogleAccount {
        @Implementation
        protected String getToken() throws GoogleAuthException {
            throw new GoogleAuthException("account disabled");
        }
    }

    @Test
    public void turnsOneOnOneIntoGroup() {
        ThreadInfoActivity info = openInfo(bob);
        AddPeopleActivity add = openAddPeople(info);

        tap(add, R.id.recycler_view, "Cai Wu");
        add.findViewById(R.id.add_button).performClick();

        StandIns.settle(300);
        StandIns.waitFor(add::isFinishing);
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), opened.getComponent().getClassName());
        String groupId = opened.getStringExtra("KEY_THREAD_ID");
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai)), new HashSet<>((List<?>) standIns.backend.group(groupId).get("members")));
        assertTrue(bucket(groupId).isGroup());
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai)), new HashSet<>(Arrays.asList(bucket(groupId).getMemberIds().split(","))));
        assertTrue("the 1:1 stays", bucket(bob).isOneOnOne());
    }

    @Test
    public void ownerRemovesSelectedMember() {
        ThreadInfoActivity info = openInfo(team);

        longPress(row(info, R.id.recycler_view, "Bob Stone"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.delete_people_button).getVisibility());
        info.findViewById(R.id.delete_people_button).performClick();

        StandIns.waitFor(() -> !bucket(team).getMemberIds().contains(bob));
        assertEquals(new HashSet<>(Arrays.asList(ann, cai)), new HashSet<>((List<?>) standIns.backend.group(team).get("members")));
        StandIns.waitFor(() -> row(info, R.id.recycler_view, "Bob Stone") == null && row(info, R.id.recycler_view, "Cai Wu") != null);
    }

    @Test
    public void onlyTheOwnerCanSelectMembers() {
        String bobsGroup = standIns.backend.createGroup(bob, "Bob's crew", Arrays.asList(ann, cai));
        sync();
        ThreadInfoActivity info = openInfo(bobsGroup);

        longPress(row(info, R.id.recycler_view, "Cai Wu"));

        assertEquals(View.GONE, info.findViewById(R.id.delete_people_button).getVisibility());
    }

    @Test
    public void failedRemovalKeepsMembers() {
        ThreadInfoActivity info = openInfo(team);
        standIns.backend.failNext("threads/" + team + "/members");

        longPress(row(info, R.id.recycler_view, "Bob Stone"));
        info.findViewById(R.id.delete_people_button).performClick();
        assertNotNull(find(info.getWindow().getDecorView(), ProgressBar.class, null));
        StandIns.waitFor(() -> find(info.getWindow().getDecorView(), ProgressBar.class, null) == null);

        assertTrue(((List<?>) standIns.backend.group(team).get("members")).contains(bob));
        assertTrue(bucket(team).getMemberIds().contains(bob));
        assertTrue(row(info, R.id.recycler_view, "Bob Stone") != null);
    }

    @Test
    public void listsGroupMembers() {
        Activity host = host();
        GroupMembersActivity.start(host, team);
        GroupMembersActivity members = next(host, GroupMembersActivity.class);

        StandIns.waitFor(() -> row(members, R.id.recycler_view, "Cai Wu") != null);
        assertTrue(texts(members.getWindow().getDecorView()).contains("Design team"));
        assertTrue(row(members, R.id.recycler_view, "Bob Stone") != null);
    }
}
