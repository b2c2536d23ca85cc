package com.lorrera.app.thread;

import static com.lorrera.app.StandIns.find;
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
import android.widget.ImageView;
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

/**
 * What a user does with one message: its details, reactions, the actions menu (save, share, edit captions,
 * delete) and retrying a failed send.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest extends ThreadTestBase {
    @Test
    public void showsWhoSawAMessageAndTheirReactions() throws Exception {
        String id = post(ann, "Lunch at noon?");
        standIns.backend.watch(bob, id);
        standIns.backend.react(bob, id, "love");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Lunch at noon?") != null);
        if (activity.findViewById(R.id.text_field).hasFocus()) {
            row(activity, "Lunch at noon?").performClick(); // the first tap only puts the keyboard away
        }
        row(activity, "Lunch at noon?").performClick();
        ShadowActivity.IntentForResult started = next(activity);
        assertEquals(com.lorrera.app.video.MessageDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity details = launch(com.lorrera.app.video.MessageDetailActivity.class, started.intent);
        StandIns.waitFor(() -> texts(details.getWindow().getDecorView()).contains("Text details")
                && texts(details.getWindow().getDecorView()).contains("Bob Stone"));
        RecyclerView viewers = details.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> { // Bob's row shows his reaction
            View viewer = StandIns.row(viewers, "Bob Stone");
            return viewer != null && viewer.findViewById(R.id.reaction1).isShown();
        });
        assertEquals(1, texts(viewers).stream().filter(t -> t.startsWith("Ann Lee")).count()); // the sender heads the list, no viewer

        details.findViewById(R.id.reply_button).performClick();
        StandIns.waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(details).getResultCode());
    }

    @Test
    public void reactsToAMessage() throws Exception {
        String id = post(bob, "Shipped!");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Shipped!") != null);
        StandIns.waitFor(() -> row(activity, "Shipped!").findViewById(R.id.add_reaction_image_view) != null);
        row(activity, "Shipped!").findViewById(R.id.add_reaction_image_view).performClick();
        ShadowActivity.IntentForResult started = next(activity);
        assertEquals(ReactionsActivity.class.getName(), started.intent.getComponent().getClassName());
        thread.pause().stop();
        ReactionsActivity picker = launch(ReactionsActivity.class, started.intent);
        RecyclerView types = picker.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> types.getChildCount() == 4);
        StandIns.waitFor(() -> { // each cell shows its type's picture
            for (int i = 0; i < 4; i++) {
                if (((ImageView) types.getChildAt(i).findViewById(R.id.reaction_type_image_view)).getDrawable() == null) return false;
            }
            return true;
        });
        types.getChildAt(1).performClick(); // "love"
        StandIns.waitFor(picker::isFinishing);
        assertEquals("love", standIns.backend.reactionsOf(id).get(0).get("type"));
        assertEquals(ann, standIns.backend.reactionsOf(id).get(0).get("contactId"));

        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        thread.start().resume();
        StandIns.waitFor(() -> find(row(activity, "Shipped!"), TextView.class, "1") != null);

        // tapping one's own reaction takes it back
        ((View) find(row(activity, "Shipped!"), TextView.class, "1").getParent().getParent()).performClick();
        StandIns.waitFor(() -> standIns.backend.reactionsOf(id).isEmpty());
    }

    @Test
    public void savesAndUnsavesAMessage() throws Exception {
        String id = post(bob, "Keep this");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Keep this") != null);

        TextView save = openActions(activity, "Keep this").findViewById(R.id.save_media);
        StandIns.waitFor(() -> save.isShown() && save.getText().toString().equals("Save message"));
        save.performClick();
        StandIns.waitFor(() -> standIns.backend.savesOf(ann).contains(id));

        TextView unsave = openActions(activity, "Keep this").findViewById(R.id.save_media);
        StandIns.waitFor(() -> unsave.isShown() && unsave.getText().toString().equals("Unsave message"));
        unsave.performClick();
        StandIns.waitFor(() -> !standIns.backend.savesOf(ann).contains(id));
    }

    @Test
    public void sharesAMessage() throws Exception {
        byte[] picture = png(0x00ff00);
        String id = standIns.backend.postMedia(bob, "image/png", picture, null, null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");

        shareMenu(activity).findViewById(R.id.copy_link).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("https://links.example/" + id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shareMenu(activity).findViewById(R.id.share_on_helpful).performClick();
        Intent forward = next(activity).intent;
        assertEquals(com.lorrera.app.video.VideoRecipientActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("is_forward", false));

        // download: the app asks for storage first, then saves the picture
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Brightloom");
        shareMenu(activity).findViewById(R.id.download_media).performClick();
        StandIns.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(folder.exists());
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
        StandIns.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == picture.length);
        assertTrue(Arrays.equals(picture, java.nio.file.Files.readAllBytes(folder.listFiles()[0].toPath())));
    }

    @Test
    public void editsTheCaptionsOfOwnMessage() throws Exception {
        String id = standIns.backend.postMedia(ann, "image/png", png(0xffff00), "Old caption", null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        openActions(activity, "Ann Lee (you)").findViewById(R.id.edit_captions).performClick();
        Intent edit = next(activity).intent;
        assertEquals(id, edit.getStringExtra("MEDIA_ID"));
        Activity editor = launch(com.lorrera.app.video.EditTranscriptionActivity.class, edit);
        EditText caption = editor.findViewById(R.id.edit_transcript);
        StandIns.waitFor(() -> caption.getText().toString().equals("Old caption"));
        caption.setText("New caption");
        editor.findViewById(R.id.save_button).performClick();
        StandIns.waitFor(editor::isFinishing);
        assertEquals("New caption", ((Map<?, ?>) standIns.backend.media(id).get("transcript")).get("text"));
    }

    @Test
    public void deletesOwnMessage() throws Exception {
        post(bob, "Keep");
        String mine = post(ann, "Oops, wrong thread");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Oops, wrong thread") != null);
        Dialog actions = openActions(activity, "Oops, wrong thread");
        actions.findViewById(R.id.delete_media).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Delete this message from Brightloom?"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> standIns.backend.media(mine) == null);
        StandIns.waitFor(() -> row(activity, "Oops, wrong thread") == null);
        assertNotNull(row(activity, "Keep"));
    }

    @Test
    public void othersMessagesCannotBeEditedOrDeleted() throws Exception {
        post(bob, "Not yours");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Not yours") != null);
        Dialog actions = openActions(activity, "Not yours");
        assertFalse(actions.findViewById(R.id.edit_captions).isShown());
        assertFalse(actions.findViewById(R.id.delete_media).isShown());
        assertTrue(actions.findViewById(R.id.share_media).isShown());
    }

    @Test
    public void aMessageStaysWhenTheServerRefusesToDeleteIt() throws Exception {
        String mine = post(ann, "Important");
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> row(activity, "Important") != null);
        for (int i = 0; i < 4; i++) standIns.backend.failNext("users/" + ann + "/media/" + mine); // the app tries four times
        openActions(activity, "Important").findViewById(R.id.delete_media).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> standIns.backend.failing().isEmpty()); // all four refused
        StandIns.settle(300);
        assertNotNull(standIns.backend.media(mine));
        assertNotNull(VideoRepository.getInstance(app).findById(mine));
        assertNotNull(row(activity, "Important"));
    }

    @Test
    public void aMessageThatCouldNotBeSentIsDeletedOnThisPhoneOnly() throws Exception {
        post(bob, "Ping");
        ThreadActivity activity = open("Design team");
        EditText field = activity.findViewById(R.id.text_field);
        field.setText("Pong");
        int before = standIns.backend.mediaIds().size();
        standIns.backend.failNext("users/" + ann + "/media"); // the upload is refused, and its retry too
        standIns.backend.failNext("users/" + ann + "/media");
        activity.findViewById(R.id.send_button).performClick();
        runServices();
        StandIns.waitFor(() -> row(activity, "Pong") != null && texts(row(activity, "Pong")).contains("Couldn't send"));

        openActions(activity, "Pong").findViewById(R.id.delete_media).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> row(activity, "Pong") == null);
        assertEquals(before, standIns.backend.mediaIds().size());
    }

    @Test
    public void retriesAFailedSend() throws Exception {
        standIns.backend.addGif("party", 0xff00ff);
        post(bob, "Party time");
        ThreadActivity activity = open("Design team");
        activity.findViewById(R.id.gif_icon).performClick();
        RecyclerView gifs = activity.findViewById(R.id.gif_recycler_view);
        StandIns.waitFor(() -> gifs.getChildCount() == 1);
        gifs.getChildAt(0).performClick();
        StandIns.waitFor(() -> activity.findViewById(R.id.gif_preview_container).isShown());
        standIns.backend.failNext("uploads");
        standIns.backend.failNext("uploads");
        activity.findViewById(R.id.send_button).performClick();
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();
        int before = standIns.backend.mediaIds().size();
        StandIns.waitFor(() -> row(activity, "Couldn't send") != null);
        View retry = row(activity, "Couldn't send").findViewById(R.id.tap_to_retry_button);
        assertTrue(retry.isShown());
        retry.performClick();
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();
        assertEquals(before + 1, standIns.backend.mediaIds().size());
        Map<String, Object> sent = lastMedia();
        assertEquals("image/gif", sent.get("mimeType"));
        assertTrue(standIns.backend.threadsOf((String) sent.get("id")).contains("g:" + team));
        StandIns.waitFor(() -> row(activity, "Couldn't send") == null);
    }
}
