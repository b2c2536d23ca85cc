package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.thread.ThreadActivity;
import com.lorrera.app.video.GroupMembersActivity;
import com.lorrera.app.video.info.AddPeopleActivity;
import com.lorrera.app.video.info.ThreadInfoActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    @Test
    public void addsPersonToGroup() {
        ThreadInfoActivity info = openInfo(team);
        AddPeopleActivity add = openAddPeople(info);
        assertNull("members are not offered", row(add, R.id.recycler_view, "Bob Stone"));

        tap(add, R.id.recycler_view, "Dan Moss");
        add.findViewById(R.id.add_button).performClick();

        StandIns.waitFor(add::isFinishing);
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai, dan)), new HashSet<>((List<?>) standIns.backend.group(team).get("members")));
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, cai, dan)), new HashSet<>(Arrays.asList(bucket(team).getMemberIds().split(","))));
        StandIns.waitFor(() -> row(info, R.id.recycler_view, "Dan Moss") != null);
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
