package com.lorrera.app.groups;

import static com.lorrera.app.StandIns.find;
import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.video.info.ThreadInfoActivity;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Thread info: rename, mute for a period and unmute, reminders, mark read, leave. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ThreadInfoTest extends GroupsTestBase {

    private AlertDialog rename(ThreadInfoActivity info, String name) {
        info.findViewById(R.id.thread_title_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String title(ThreadInfoActivity info) {
        return ((TextView) info.findViewById(R.id.thread_title_name)).getText().toString();
    }

    private static String notificationState(ThreadInfoActivity info) {
        return ((TextView) row(info, R.id.recycler_view, "Notifications").findViewById(R.id.state)).getText().toString();
    }

    @Test
    public void renamesGroupOnServerAndInLocalThreadList() {
        ThreadInfoActivity info = openInfo(team);
        assertEquals("Design team", title(info));

        rename(info, "Makers");

        StandIns.waitFor(() -> "Makers".equals(bucket(team).getName()));
        assertEquals("Makers", standIns.backend.group(team).get("name"));
        assertEquals("Makers", title(info));
        StandIns.waitFor(() -> texts(thread.getWindow().getDecorView()).contains("Makers"));
    }

    @Test
    public void failedRenamePutsOldNameBack() {
        ThreadInfoActivity info = openInfo(team);
        standIns.backend.failNext("groups/" + team);

        rename(info, "Makers");

        StandIns.waitFor(() -> "Design team".equals(title(info)));
        assertEquals("Design team", standIns.backend.group(team).get("name"));
        assertEquals("Design team", bucket(team).getName());
    }

    @Test
    public void blankNameKeepsRenameDialogOpen() {
        ThreadInfoActivity info = openInfo(team);

        AlertDialog dialog = rename(info, "  ");

        assertTrue(dialog.isShowing());
        assertEquals("Design team", title(info));
    }

    @Test
    public void oneOnOneTitleCannotBeRenamed() {
        ThreadInfoActivity info = openInfo(bob);
        Dialog before = ShadowDialog.getLatestDialog();

        info.findViewById(R.id.thread_title_name).performClick();

        assertEquals("Conversation with Bob", title(info));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void mutesForAnHourThenUnmutes() {
        ThreadInfoActivity info = openInfo(team);
        assertEquals("On", notificationState(info));

        tap(info, R.id.recycler_view, "Notifications");
        info.findViewById(R.id.one_hour).performClick();

        StandIns.waitFor(() -> standIns.backend.mutes(ann).containsKey(team));
        Duration left = Duration.between(Instant.now(), Instant.parse(standIns.backend.mutes(ann).get(team)));
        assertTrue(left.toMinutes() > 55 && left.toMinutes() <= 60);
        StandIns.waitFor(() -> "Off".equals(notificationState(info)));

        tap(info, R.id.recycler_view, "Notifications");

        StandIns.waitFor(() -> !standIns.backend.mutes(ann).containsKey(team));
        StandIns.waitFor(() -> "On".equals(notificationState(info)));
    }

    @Test
    public void failedMuteTurnsNotificationsBackOn() {
        ThreadInfoActivity info = openInfo(team);
        standIns.backend.failNext("threads/" + team + "/mute");

        tap(info, R.id.recycler_view, "Notifications");
        info.findViewById(R.id.three_hour).performClick();

        StandIns.waitFor(() -> "On".equals(notificationState(info)));
        assertFalse(standIns.backend.mutes(ann).containsKey(team));
    }

    private static String reminderTitle(ThreadInfoActivity info) {
        return ((TextView) info.findViewById(R.id.reminder_title)).getText().toString();
    }

    @Test
    public void turningReminderOnSavesItForWeekdays() {
        ThreadInfoActivity info = openInfo(team);
        assertEquals("Reminder", reminderTitle(info));

        info.findViewById(R.id.reminder_header_section).performClick();

        StandIns.waitFor(() -> standIns.backend.reminders().size() == 1);
        Map<String, Object> reminder = standIns.backend.reminders().get(0);
        assertEquals(team, reminder.get("threadId"));
        assertEquals(ann, reminder.get("recipientId"));
        assertEquals("9:00:00", reminder.get("timeOfDay"));
        assertEquals(new HashSet<>(Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY")),
                new HashSet<>(Arrays.asList(((String) reminder.get("daysOfWeek")).split(","))));
        assertNull(reminder.get("disabledAt"));
        StandIns.waitFor(() -> "Reminder: 09:00 AM".equals(reminderTitle(info)));
        assertEquals("one reminder for the thread", 1, standIns.backend.reminders().size());
    }

    @Test
    public void dayPickedWhileTheReminderIsCreatedMakesNoSecondReminder() {
        ThreadInfoActivity info = openInfo(team);
        info.findViewById(R.id.reminder_header_section).performClick();
        info.findViewById(R.id.saturday).performClick(); // before the server has answered the first save

        StandIns.waitFor(() -> standIns.backend.reminders().stream().anyMatch(r -> ((String) r.get("daysOfWeek")).contains("SATURDAY")));
        StandIns.settle(300);
        assertEquals(1, standIns.backend.reminders().size());
    }

    @Test
    public void storedReminderIsLoadedChangedAndTurnedOff() {
        openInfo(team).findViewById(R.id.reminder_header_section).performClick();
        StandIns.waitFor(() -> standIns.backend.reminders().size() == 1);
        String id = (String) standIns.backend.reminders().get(0).get("id");
        ThreadInfoActivity info = openInfo(team);
        StandIns.waitFor(() -> reminderTitle(info).startsWith("Reminder:"));
        assertTrue(info.findViewById(R.id.monday).isSelected());
        assertFalse(info.findViewById(R.id.saturday).isSelected());

        info.findViewById(R.id.saturday).performClick();

        StandIns.waitFor(() -> ((String) standIns.backend.reminder(id).get("daysOfWeek")).contains("SATURDAY"));
        assertEquals(1, standIns.backend.reminders().size());

        info.findViewById(R.id.reminder_switch).performClick();

        StandIns.waitFor(() -> standIns.backend.reminder(id).get("disabledAt") != null);
        StandIns.waitFor(() -> "Reminder".equals(reminderTitle(info)));
    }

    @Test
    public void changesReminderTime() {
        ThreadInfoActivity info = openInfo(team);
        info.findViewById(R.id.reminder_header_section).performClick();
        StandIns.waitFor(() -> standIns.backend.reminders().size() == 1);
        String id = (String) standIns.backend.reminders().get(0).get("id");
        StandIns.waitFor(() -> "Reminder: 09:00 AM".equals(reminderTitle(info)));

        info.findViewById(R.id.change_time_button).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIns.waitFor(() -> "07:05:00".equals(standIns.backend.reminder(id).get("timeOfDay")));
        StandIns.waitFor(() -> "Reminder: 07:05 AM".equals(reminderTitle(info)));
    }

    @Test
    public void marksOneOnOneRead() {
        assertEquals(1, bucket(bob).getNotSeenMessageCount());
        ThreadInfoActivity info = openInfo(bob);

        tap(info, R.id.recycler_view, "Mark all as read");
        StandIns.waitFor(() -> find(info.getWindow().getDecorView(), ProgressBar.class, null) == null);

        sync();
        assertEquals(0, bucket(bob).getNotSeenMessageCount());
    }

    @Test
    public void leavesGroup() {
        ThreadInfoActivity info = openInfo(team);

        tap(info, R.id.recycler_view, "Leave group");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIns.waitFor(info::isFinishing);
        assertEquals(Arrays.asList(bob, cai), standIns.backend.group(team).get("members"));
        assertNull(bucket(team));
    }
}
