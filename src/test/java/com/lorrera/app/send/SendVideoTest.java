package com.lorrera.app.send;

import static com.lorrera.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.invite.InviteActivity;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.VideoBucket;
import com.lorrera.app.motionviews.widget.MotionView;
import com.lorrera.app.sticker.StickerSelectActivity;
import com.lorrera.app.video.MediaService;
import com.lorrera.app.video.VideoPreviewActivity;
import com.lorrera.app.video.VideoRecipientActivity;
import com.lorrera.app.video.recipient.VideoRecipientListAdapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Preview a recording, choose recipients (or invite someone), send in the background; forward. */
@RunWith(RobolectricTestRunner.class)
public class SendVideoTest extends SendSetup {

    @Test
    public void sendsARecordedVideoToTwoPeople() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-1", MediaRecipientSpec.UNSPECIFIED);
        // the upload starts as the preview opens
        waitRunning(() -> standIns.backend.media("rec-1") != null);
        tap(preview.findViewById(R.id.send_video_button));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        choose(recipients, "Bob Stone", "Cai Wu");
        tap(recipients.findViewById(R.id.send_button));

        waitRunning(() -> !standIns.backend.threadsOf("rec-1").isEmpty());
        String thread = standIns.backend.threadsOf("rec-1").get(0);
        assertTrue(thread, thread.startsWith("g:"));
        assertEquals(Arrays.asList(ann, bob, cai), standIns.backend.group(thread.substring(2)).get("members"));
        assertEquals("video/mp4", standIns.backend.media("rec-1").get("mimeType"));
        waitRunning(() -> local("rec-1").getStatus() == SendMessageRequest.Status.COMPLETE);
    }

    @Test
    public void sendsAVideoWithStickers() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-6", MediaRecipientSpec.UNSPECIFIED);
        waitRunning(() -> standIns.backend.media("rec-6") != null);
        for (int i = 0; i < 2; i++) {
            tap(preview.findViewById(R.id.add_sticker_button));
            StickerSelectActivity stickers = next(preview, StickerSelectActivity.class);
            GridView grid = stickers.findViewById(R.id.sticker_grid);
            grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
            back(stickers, preview);
        }
        MotionView stickersView = preview.findViewById(R.id.stickers_view);
        StandIns.waitFor(() -> stickersView.getEntities().size() == 2);
        tap(preview.findViewById(R.id.send_video_button));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        choose(recipients, "Bob Stone");
        tap(recipients.findViewById(R.id.send_button));

        // Bob gets the video, under the id the stickers' compose gave it
        waitRunning(() -> standIns.backend.unseenBy(bob).size() == 1);
        Map<String, Object> received = standIns.backend.media(standIns.backend.unseenBy(bob).iterator().next());
        assertEquals("video/mp4", received.get("mimeType"));
        assertEquals(standIns.backend.media("rec-6").get("url"), received.get("url"));
    }

    @Test
    public void aReplysStickersStayWhenPeopleAreAdded() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-9", MediaRecipientSpec.replyToPrivateMessage("Bob Stone", bob));
        waitRunning(() -> standIns.backend.media("rec-9") != null);
        tap(preview.findViewById(R.id.add_sticker_button));
        StickerSelectActivity stickers = next(preview, StickerSelectActivity.class);
        GridView grid = stickers.findViewById(R.id.sticker_grid);
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        back(stickers, preview);
        MotionView stickersView = preview.findViewById(R.id.stickers_view);
        StandIns.waitFor(() -> stickersView.getEntities().size() == 1);
        tap(preview.findViewById(R.id.video_preview_recipient_name_subtitle));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        choose(recipients, "Bob Stone");
        tap(recipients.findViewById(R.id.send_button));

        // Bob gets the video that the stickers' compose made, not the bare recording
        waitRunning(() -> standIns.backend.unseenBy(bob).size() == 1);
        assertFalse(standIns.backend.unseenBy(bob).contains("rec-9"));
    }

    @Test
    public void sharesALinkOutside() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-4", MediaRecipientSpec.UNSPECIFIED);
        tap(preview.findViewById(R.id.send_video_button));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        tap(recipients.findViewById(R.id.share_button));
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 0, 0); // "Share link…"

        // the link is handed on once the upload is through
        waitRunning(() -> shadowOf(recipients).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(recipients).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://go.sample.example/rec-4", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(standIns.backend.media("rec-4").get("url"));
        // once: the upload's later reports of the ready link do not share it again
        StandIns.settle(300);
        runServices();
        StandIns.settle(300);
        assertNull(shadowOf(recipients).getNextStartedActivity());
    }

    @Test
    public void forwardsAMessage() throws Exception {
        String mediaId = standIns.backend.postMessage(bob, "video/mp4", "The demo", Collections.singletonList(ann), null);
        VideoBucket thread = ApiClients.getApi().getMessage(mediaId).toBlocking().first();
        VideoRepository.getInstance(app).syncBucket(ann, thread, bob, false);
        Activity host = start(new Intent(app, Activity.class), Activity.class);

        VideoRecipientActivity.startForward(host, local(mediaId));
        VideoRecipientActivity recipients = next(host, VideoRecipientActivity.class);
        choose(recipients, "Cai Wu");
        tap(recipients.findViewById(R.id.send_button));

        StandIns.waitFor(recipients::isFinishing);
        List<Map<String, Object>> forwards = standIns.backend.forwards();
        assertEquals(1, forwards.size());
        assertEquals(mediaId, forwards.get(0).get("mediaId"));
        assertEquals(cai, forwards.get(0).get("sharedWith"));
    }

    @Test
    public void invitesSomeoneNotListedAndSendsToThem() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-5", MediaRecipientSpec.UNSPECIFIED);
        tap(preview.findViewById(R.id.send_video_button));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        ((EditText) recipients.findViewById(R.id.recipient_search_view)).setText("dan");
        tap(recipients.findViewById(R.id.type_valid_email));

        InviteActivity invite = next(recipients, InviteActivity.class);
        invite.findViewById(R.id.connect_contacts_button) // acts on the finger's release
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        StandIns.settle(50);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_custom_contact));
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.custom_dialog_edittext)).setText("dan@acme.example");
        tap(add.findViewById(R.id.invite_dialog_save_button));
        waitRunning(invite::isFinishing);
        back(invite, recipients);

        // Dan comes back chosen
        VideoRecipientListAdapter list = ReflectionHelpers.getField(recipients, "recipientAdapter");
        waitRunning(() -> list.getSelectedEmployeeIds().size() == 1);
        tap(recipients.findViewById(R.id.send_button));
        waitRunning(() -> !standIns.backend.threadsOf("rec-5").isEmpty());
        List<?> sharedWith = (List<?>) standIns.backend.media("rec-5").get("sharedWith");
        assertEquals(1, sharedWith.size());
        assertFalse(sharedWith.contains(bob) || sharedWith.contains(cai));
    }

    @Test
    public void sendWithNoRecipientChosenSendsNothing() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-2", MediaRecipientSpec.UNSPECIFIED);
        tap(preview.findViewById(R.id.send_video_button));
        VideoRecipientActivity recipients = next(preview, VideoRecipientActivity.class);
        waitRunning(() -> local("rec-2") != null && local("rec-2").getStatus() == SendMessageRequest.Status.UPLOADED);

        tap(recipients.findViewById(R.id.send_button));
        StandIns.settle(300);
        runServices();

        assertFalse(recipients.isFinishing());
        assertTrue(standIns.backend.threadsOf("rec-2").isEmpty());
        assertEquals(SendMessageRequest.Status.UPLOADED, local("rec-2").getStatus());
    }

    @Test
    public void aFailedUploadIsRetried() throws Exception {
        standIns.backend.failNext("uploads");
        standIns.backend.failNext("uploads");
        VideoPreviewActivity preview = openPreview("rec-3", MediaRecipientSpec.replyToPrivateMessage("Bob", bob));
        waitRunning(() -> local("rec-3") != null && local("rec-3").getStatus() == SendMessageRequest.Status.ERROR_UPLOAD);

        // a reply sends from the preview; the failed upload holds it back and the user is told
        tap(preview.findViewById(R.id.send_video_button));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitRunning(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(standIns.backend.threadsOf("rec-3").isEmpty());

        // retrying (the thread's retry) uploads again and sends
        MediaService.resend(app, local("rec-3").getRequest());
        waitRunning(() -> local("rec-3").getStatus() == SendMessageRequest.Status.COMPLETE);
        assertEquals(1, standIns.backend.threadsOf("rec-3").size());
        assertNotNull(standIns.backend.media("rec-3").get("url"));
    }
}
