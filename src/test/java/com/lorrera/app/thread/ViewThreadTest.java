package com.lorrera.app.thread;

import static com.lorrera.app.StandIns.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.thread.adapter.MessageLayout;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.views.UpdateLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The thread screen: opening it from the conversation list, paging, playing videos, seen and read marks,
 * full-screen messages, messages deleted elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewThreadTest extends ThreadTestBase {
    @Test
    public void opensThreadAtLatestMessagesAndPagesBack() throws Exception {
        for (int i = 1; i <= 25; i++) post(i % 2 == 0 ? bob : cai, "Message " + i);
        ThreadActivity activity = open("Design team");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> { // the latest messages (pages arriving in one frame can leave the list a little higher)
            list.scrollBy(0, 1000);
            return row(activity, "Message 25") != null;
        });
        int firstPage = list.getAdapter().getItemCount();

        list.scrollBy(0, -100000); // a fling to the top asks for the page before
        StandIns.waitFor(() -> list.getAdapter().getItemCount() > firstPage);
        StandIns.waitFor(() -> { // flinging on up to the first message
            list.scrollBy(0, -100000);
            return row(activity, "Message 1") != null;
        });
        assertTrue(texts(list).contains("This is the start of your conversation with Design team"));
    }

    @Test
    public void opensAtAnOlderMessageAndPagesForward() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 30; i++) ids.add(post(i % 2 == 0 ? bob : cai, "Message " + i));
        // a link to message 5 (MainActivity's deep link) opens the thread there
        Activity host = launch(Activity.class, null);
        ThreadActivity.start(host, team, ids.get(4), false);
        ThreadActivity activity = launch(ThreadActivity.class, next(host).intent);
        StandIns.waitFor(() -> row(activity, "Message 5") != null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        int firstPage = list.getAdapter().getItemCount();
        StandIns.waitFor(() -> { // flinging down asks for the newer pages
            list.scrollBy(0, 100000);
            return row(activity, "Message 30") != null;
        });
        assertTrue(list.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void playsTheVideoInViewMutedAndUnmutesOnATap() throws Exception {
        post(cai, "Watch this");
        standIns.backend.postMedia(bob, "video/mp4", video(), "Quick demo", null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> { // down to the video, until its player is ready
            list.scrollBy(0, 1000);
            return !list.canScrollVertically(1) && tile(activity, "Quick demo") != null && ReflectionHelpers.getField(tile(activity, "Quick demo"), "player") != null;
        });
        com.lorrera.app.video.views.MessageView tile = tile(activity, "Quick demo");
        Played played = new Played(tile);
        list.scrollBy(0, -1); // any scroll: the video in the middle of the list plays from the start
        StandIns.waitFor(() -> played.started);
        assertTrue(tile.findViewById(R.id.volume_mute_button).isShown()); // muted

        tile.findViewById(R.id.volume_mute_button).performClick(); // a tap unmutes the videos
        StandIns.waitFor(() -> !tile.findViewById(R.id.volume_mute_button).isShown());
        assertEquals(Boolean.FALSE, ReflectionHelpers.getField(tile, "muted"));
    }

    @Test
    public void changesThePlaybackSpeedFullScreen() throws Exception {
        standIns.backend.postMedia(bob, "video/mp4", video(), "Demo", null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> tile(activity, "Demo") != null && ReflectionHelpers.getField(tile(activity, "Demo"), "player") != null);
        tap(tile(activity, "Demo"));
        ZoomedViewLayout zoomed = activity.findViewById(R.id.zoomed_view_layout);
        StandIns.waitFor(zoomed::isShown);
        assertEquals("Bob's Video", ((TextView) zoomed.findViewById(R.id.video_title)).getText().toString());
        View speed = zoomed.findViewById(R.id.speed_button);
        assertTrue(speed.isShown());
        speed.performClick();
        com.google.android.exoplayer2.SimpleExoPlayer player = ReflectionHelpers.getField(zoomed.getMessageView(), "player");
        StandIns.waitFor(() -> player.getPlaybackParameters().speed == 1.5f);
        assertEquals(1.5f, com.lorrera.app.views.SpeedButton.loadSavedSpeed(app), 0f);
        StandIns.settle(50);
        speed.performClick();
        StandIns.waitFor(() -> player.getPlaybackParameters().speed == 2.0f);
    }

    @Test
    public void marksWhatTheUserSawSeen() throws Exception {
        String id = post(bob, "Look at this");
        assertTrue(standIns.backend.unseenBy(ann).contains(id));
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Look at this") != null);
        StandIns.waitFor(() -> !standIns.backend.unseenBy(ann).contains(id));
        assertTrue(((Map<?, ?>) standIns.backend.media(id).get("watchStatusInfoForWatchers")).containsKey(ann));
        assertTrue(VideoRepository.getInstance(app).findById(id).getWatched());
    }

    @Test
    public void leavingMarksTheThreadRead() throws Exception {
        String first = post(bob, "One");
        String second = post(cai, "Two");
        ThreadActivity activity = open("Design team");
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
        StandIns.waitFor(() -> standIns.backend.unseenBy(ann).isEmpty());
    }

    @Test
    public void marksAMessageUnread() throws Exception {
        String id = post(bob, "Seen already");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> VideoRepository.getInstance(app).findById(id).getWatched());
        StandIns.settle(1500);
        openActions(activity, "Seen already").findViewById(R.id.mark_unread).performClick();
        StandIns.waitFor(() -> standIns.backend.unseenBy(ann).contains(id));
        StandIns.waitFor(activity::isFinishing);
        assertFalse(VideoRepository.getInstance(app).findById(id).getWatched());
    }

    @Test
    public void opensAMessageFullScreen() throws Exception {
        String id = standIns.backend.postMedia(bob, "image/png", png(0x3366ff), null, null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        ZoomedViewLayout zoomed = activity.findViewById(R.id.zoomed_view_layout);
        assertFalse(zoomed.isShown());
        tap(row(activity, "Bob Stone").findViewById(R.id.primary));
        StandIns.waitFor(zoomed::isShown);
        assertEquals("Bob's Photo", ((TextView) zoomed.findViewById(R.id.video_title)).getText().toString());
        assertEquals(id, zoomed.getMessage().getId());

        zoomed.findViewById(R.id.like_button).performClick(); // react from full screen
        assertEquals(ReactionsActivity.class.getName(), next(activity).intent.getComponent().getClassName());

        StandIns.settle(50);
        activity.onBackPressed(); // back closes the full-screen view, not the thread
        StandIns.waitFor(() -> !zoomed.isShown());
        assertFalse(activity.isFinishing());

        tap(row(activity, "Bob Stone").findViewById(R.id.primary));
        StandIns.waitFor(zoomed::isShown);
        zoomed.findViewById(R.id.reply_button).performClick(); // reply closes it and puts the cursor in the text field
        StandIns.waitFor(() -> !zoomed.isShown() && activity.findViewById(R.id.text_field).hasFocus());
    }

    @Test
    public void sharesFromFullScreen() throws Exception {
        String id = standIns.backend.postMedia(bob, "image/png", png(0x3366ff), null, null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        ZoomedViewLayout zoomed = activity.findViewById(R.id.zoomed_view_layout);
        tap(row(activity, "Bob Stone").findViewById(R.id.primary));
        StandIns.waitFor(zoomed::isShown);

        zoomed.findViewById(R.id.share_button).performClick();
        assertTrue(zoomed.findViewById(R.id.share_menu).isShown());
        StandIns.settle(50);
        zoomed.findViewById(R.id.share_copy_link).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://links.example/" + id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(zoomed.findViewById(R.id.share_menu).isShown());

        zoomed.findViewById(R.id.share_button).performClick();
        StandIns.settle(50);
        zoomed.findViewById(R.id.share_more).performClick(); // other apps, through the system's chooser
        Intent chooser = next(activity).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://links.example/" + id));
    }

    @Test
    public void opensASavedMessageFullScreen() throws Exception {
        String id = standIns.backend.postMedia(bob, "image/png", png(0x3366ff), null, null, Arrays.asList(team));
        ThreadActivity activity = open("Design team"); // the message is known on this device
        com.lorrera.app.media.FullScreenMessageActivity.start(id, activity);
        Activity full = launch(com.lorrera.app.media.FullScreenMessageActivity.class, next(activity).intent);
        ZoomedViewLayout zoomed = full.findViewById(R.id.zoomed_view_layout);
        StandIns.waitFor(zoomed::isShown);
        assertEquals("Bob's Photo", ((TextView) zoomed.findViewById(R.id.video_title)).getText().toString());
        zoomed.findViewById(R.id.close_button).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void dropsMessagesDeletedOnTheServer() throws Exception {
        String kept = post(bob, "Stays");
        String gone = post(bob, "Goes away");
        ThreadActivity first = open("Design team");
        StandIns.waitFor(() -> row(first, "Goes away") != null);
        first.onBackPressed();
        thread.pause().stop().destroy();

        standIns.backend.deleteMedia(gone); // by Bob, on his phone
        ThreadActivity activity = open("Design team", "Stays"); // the list has synced the change
        StandIns.waitFor(() -> VideoRepository.getInstance(app).findById(gone) == null);
        assertNotNull(VideoRepository.getInstance(app).findById(kept));
        StandIns.waitFor(() -> row(activity, "Goes away") == null);
    }
}
