package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.connector.NewGroupActivity;
import com.lorrera.app.connector.TemplateGroupActivity;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.video.info.AddPeopleActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Create a group: templates, a new group with picked members, onboarding mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CreateGroupTest extends GroupsTestBase {

    /** The template list, opened with the main page's new-group button. */
    private TemplateGroupActivity openTemplates() {
        MainActivity main = openMain();
        main.findViewById(R.id.new_group_button).performClick();
        TemplateGroupActivity templates = next(main, TemplateGroupActivity.class);
        StandIns.waitFor(() -> row(templates, R.id.group_list, "Create your own group") != null);
        return templates;
    }

    /** Touches the members field, picks the people in the picker it opens and hands the result back. */
    private void pickMembers(NewGroupActivity newGroup, String... names) {
        long t = SystemClock.uptimeMillis();
        newGroup.findViewById(R.id.members_edit_text).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowActivity.IntentForResult request = shadowOf(newGroup).getNextStartedActivityForResult();
        AddPeopleActivity picker = start(AddPeopleActivity.class, request.intent);
        StandIns.waitFor(() -> row(picker, R.id.recycler_view, names[0]) != null);
        for (String name : names) tap(picker, R.id.recycler_view, name);
        picker.findViewById(R.id.add_button).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(newGroup).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StandIns.settle(200);
    }

    private Bucket bucketNamed(String name) {
        for (Bucket b : com.lorrera.app.bucket.BucketTable.getInstance(app).getBuckets()) if (name.equals(b.getName())) return b;
        return null;
    }

    @Test
    public void createsGroupFromTemplate() {
        TemplateGroupActivity templates = openTemplates();

        tap(templates, R.id.group_list, "Random");
        NewGroupActivity newGroup = next(templates, NewGroupActivity.class);
        assertEquals("Random", ((TextView) newGroup.findViewById(R.id.group_name_edit_text)).getText().toString());
        pickMembers(newGroup, "Dan Moss", "Bob Stone");
        newGroup.findViewById(R.id.create_button).performClick();

        StandIns.waitFor(newGroup::isFinishing);
        Bucket created = bucketNamed("Random");
        assertTrue(created.isGroup());
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, dan)), new HashSet<>(Arrays.asList(created.getMemberIds().split(","))));
        assertEquals("Random", standIns.backend.group(created.getId()).get("name"));
        assertEquals(new HashSet<>(Arrays.asList(ann, bob, dan)), new HashSet<>((List<?>) standIns.backend.group(created.getId()).get("members")));
    }

    @Test
    public void templatesOfExistingGroupsAreNotOffered() {
        standIns.backend.createGroup(bob, "daily UPDATES", Arrays.asList(ann));
        sync();
        TemplateGroupActivity templates = openTemplates();

        List<String> shown = texts(templates.findViewById(R.id.group_list));
        assertFalse(shown.contains("Daily updates"));
        assertFalse(shown.contains("Share what you worked on today"));
        assertTrue(shown.contains("daily UPDATES"));
        assertTrue(shown.contains("Random"));

        tap(templates, R.id.group_list, "Design team");
        assertEquals(team, shadowOf(templates).getNextStartedActivity().getStringExtra("KEY_THREAD_ID"));
    }

    @Test
    public void createNeedsNameAndMembers() {
        TemplateGroupActivity templates = openTemplates();
        tap(templates, R.id.group_list, "Create your own group");
        NewGroupActivity newGroup = next(templates, NewGroupActivity.class);
        View create = newGroup.findViewById(R.id.create_button);
        TextView name = newGroup.findViewById(R.id.group_name_edit_text);
        assertEquals("", name.getText().toString());

        pickMembers(newGroup, "Cai Wu");
        assertFalse(create.isEnabled());
        name.setText("Lunch");
        assertTrue(create.isEnabled());
        name.setText("");
        assertFalse(create.isEnabled());
    }

    @Test
    public void failedCreateStaysOnScreen() {
        TemplateGroupActivity templates = openTemplates();
        tap(templates, R.id.group_list, "Thanks and kudos");
        NewGroupActivity newGroup = next(templates, NewGroupActivity.class);
        pickMembers(newGroup, "Cai Wu");
        standIns.backend.failNext("groups");

        newGroup.findViewById(R.id.create_button).performClick();
        StandIns.waitFor(() -> find(newGroup.getWindow().getDecorView(), ProgressBar.class, null) == null);

        assertFalse(newGroup.isFinishing());
        assertNull(bucketNamed("Thanks and kudos"));
    }

    @Test
    public void onboardingCreatesGroupThenOpensMainPage() {
        Activity host = host();
        TemplateGroupActivity.start(host, true);
        TemplateGroupActivity templates = next(host, TemplateGroupActivity.class);
        StandIns.waitFor(() -> row(templates, R.id.group_list, "Design team") != null);
        assertEquals(View.GONE, templates.findViewById(R.id.back_button).getVisibility());
        assertEquals(View.VISIBLE, templates.findViewById(R.id.skip_button).getVisibility());
        tap(templates, R.id.group_list, "Design team");
        assertNull("existing groups do not open in onboarding", shadowOf(templates).getNextStartedActivity());

        tap(templates, R.id.group_list, "News and announcements");
        NewGroupActivity newGroup = next(templates, NewGroupActivity.class);
        pickMembers(newGroup, "Bob Stone");
        newGroup.findViewById(R.id.create_button).performClick();

        StandIns.waitFor(() -> bucketNamed("News and announcements") != null);
        next(newGroup, MainActivity.class);
    }

    @Test
    public void onboardingSkipOpensMainPage() {
        Activity host = host();
        TemplateGroupActivity.start(host, true);
        TemplateGroupActivity templates = next(host, TemplateGroupActivity.class);

        templates.findViewById(R.id.skip_button).performClick();

        next(templates, MainActivity.class);
    }
}
