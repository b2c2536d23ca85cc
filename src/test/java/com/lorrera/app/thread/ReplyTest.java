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
import android.widget.TextView;

import com.lorrera.app.PhotoLibrary;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Replying in a thread: text with @mentions, a GIF from the search, a photo from the library.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest extends ThreadTestBase {
    @Test
    public void repliesWithTextAndMention() throws Exception {
        post(bob, "Who has the mockups?");
        ThreadActivity activity = open("Design team");
        EditText field = activity.findViewById(R.id.text_field);
        field.requestFocus();
        field.setText("Ask @Ca");
        field.setSelection(field.length());
        RecyclerView mentions = activity.findViewById(R.id.mentions_recycler_view);
        StandIns.waitFor(() -> find(mentions, TextView.class, "Cai Wu") != null);
        mentions.getChildAt(0).performClick();
        assertEquals("Ask @Cai Wu ", field.getText().toString());
        field.append("please");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("", field.getText().toString());
        runServices();

        Map<String, Object> sent = lastMedia();
        assertEquals(ann, sent.get("ownerContactId"));
        assertEquals("Ask @Cai Wu please", ((Map<?, ?>) sent.get("transcript")).get("text"));
        Map<?, ?> mention = (Map<?, ?>) ((List<?>) sent.get("mentions")).get(0);
        assertEquals(cai, mention.get("contactId"));
        assertTrue(standIns.backend.threadsOf((String) sent.get("id")).contains("g:" + team));
        StandIns.waitFor(() -> row(activity, "Ask @Cai Wu please") != null);
    }

    @Test
    public void aReplyKeepsItsLineBreaksAroundAMention() throws Exception {
        post(bob, "Who has the mockups?");
        ThreadActivity activity = open("Design team");
        EditText field = activity.findViewById(R.id.text_field);
        field.requestFocus();
        field.setText("Hi team\n\nAsk @Ca");
        field.setSelection(field.length());
        RecyclerView mentions = activity.findViewById(R.id.mentions_recycler_view);
        StandIns.waitFor(() -> find(mentions, TextView.class, "Cai Wu") != null);
        mentions.getChildAt(0).performClick();
        assertEquals("Hi team\n\nAsk @Cai Wu ", field.getText().toString());
        field.append("please");
        activity.findViewById(R.id.send_button).performClick();
        runServices();

        assertEquals("Hi team\n\nAsk @Cai Wu please", ((Map<?, ?>) lastMedia().get("transcript")).get("text"));
        StandIns.waitFor(() -> row(activity, "Hi team\n\nAsk @Cai Wu please") != null);
    }

    @Test
    public void emptyReplySendsNothing() throws Exception {
        String only = post(bob, "Anyone?");
        ThreadActivity activity = open("Design team");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(only, lastMedia().get("id"));
    }

    @Test
    public void aDraftStaysWhenTheListIsScrolledAway() throws Exception {
        for (int i = 1; i <= 12; i++) post(bob, "Update number " + i);
        ThreadActivity activity = open("Design team", "Update number 12");
        EditText field = activity.findViewById(R.id.text_field);
        field.requestFocus();
        type(field, "Half a thought");
        StandIns.settle(2100); // typing for over two seconds
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollBy(0, -400);
        StandIns.settle(100);
        assertFalse("the scroll puts the keyboard away", field.hasFocus());
        assertEquals("Half a thought", field.getText().toString());
    }

    @Test
    public void mentionsFollowTheTextTheyStandFor() throws Exception {
        post(bob, "Hi all");
        ThreadActivity activity = open("Design team");
        EditText field = activity.findViewById(R.id.text_field);
        View suggestions = activity.findViewById(R.id.mentions_list_layout);
        RecyclerView people = activity.findViewById(R.id.mentions_recycler_view);
        field.requestFocus();
        type(field, "mail bob@acme");
        assertFalse(suggestions.isShown()); // an @ inside a word is no mention
        type(field, "Thanks @Bo");
        StandIns.waitFor(() -> suggestions.isShown() && people.getChildCount() == 1);
        assertTrue(texts(people).contains("Bob Stone"));
        people.getChildAt(0).performClick();
        assertFalse(suggestions.isShown());
        assertEquals("Thanks @Bob Stone ", field.getText().toString());

        field.getText().delete(14, 15); // "@Bob Stne": no longer the person's name
        field.setSelection(field.length());
        activity.findViewById(R.id.send_button).performClick();
        runServices();
        Map<String, Object> sent = lastMedia();
        assertEquals("Thanks @Bob Stne ", ((Map<?, ?>) sent.get("transcript")).get("text"));
        assertTrue(((List<?>) sent.get("mentions")).isEmpty());
    }

    @Test
    public void sendsAGifFoundBySearch() throws Exception {
        standIns.backend.addGif("dancing cat", 0xff0000);
        String dog = standIns.backend.addGif("happy dog", 0x0000ff);
        post(bob, "Friday!");
        ThreadActivity activity = open("Design team");
        activity.findViewById(R.id.gif_icon).performClick();
        RecyclerView gifs = activity.findViewById(R.id.gif_recycler_view);
        StandIns.waitFor(() -> gifs.getAdapter().getItemCount() == 2); // trending
        EditText search = activity.findViewById(R.id.search_text_view);
        search.requestFocus();
        search.setText("dog");
        StandIns.waitFor(() -> gifs.getAdapter().getItemCount() == 1 && gifs.getChildCount() == 1);
        gifs.getChildAt(0).performClick();
        StandIns.waitFor(() -> activity.findViewById(R.id.gif_preview_container).isShown());
        activity.findViewById(R.id.send_button).performClick();
        StandIns.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();

        Map<String, Object> sent = lastMedia();
        assertEquals(ann, sent.get("ownerContactId"));
        assertEquals("image/gif", sent.get("mimeType"));
        assertTrue(standIns.backend.threadsOf((String) sent.get("id")).contains("g:" + team));
        assertTrue(java.util.Arrays.equals(download(standIns.backend.url() + "files/" + dog), download((String) sent.get("url"))));
    }

    @Test
    public void picksAPhotoFromTheLibrary() throws Exception {
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "beach.png");
        java.nio.file.Files.write(photo.toPath(), png(0x00ccff));
        PhotoLibrary.holding(photo.getPath());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        post(bob, "Send me the beach photo");
        ThreadActivity activity = open("Design team");

        activity.findViewById(R.id.upload_icon).performClick();
        android.widget.GridView grid = activity.findViewById(R.id.photo_library_grid_view);
        int first = com.lorrera.app.camerakit.PhotoLibraryAdapter.getColumnCount(activity); // blank cells come first
        StandIns.waitFor(() -> grid.isShown() && grid.getChildCount() > first);
        grid.getChildAt(first - grid.getFirstVisiblePosition()).performClick();
        ShadowActivity.IntentForResult preview = next(activity);
        assertEquals(com.lorrera.app.media.ImagePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), ((com.lorrera.app.media.MediaFile) preview.intent.getExtras().get(com.lorrera.app.media.ImagePreviewActivity.FILE_EXTRA)).getPath());
        StandIns.waitFor(() -> !grid.isShown()); // the library closes
    }

    @Test
    public void showsTheLibraryOnceTheUserAllowsIt() throws Exception {
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "dog.png");
        java.nio.file.Files.write(photo.toPath(), png(0x996633));
        PhotoLibrary.holding(photo.getPath());
        post(bob, "Pictures?");
        ThreadActivity activity = open("Design team");

        activity.findViewById(R.id.upload_icon).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        next(activity); // the system's permission prompt
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { android.content.pm.PackageManager.PERMISSION_GRANTED });
        android.widget.GridView grid = activity.findViewById(R.id.photo_library_grid_view);
        int first = com.lorrera.app.camerakit.PhotoLibraryAdapter.getColumnCount(activity);
        StandIns.waitFor(() -> grid.isShown() && grid.getChildCount() > first);
        grid.getChildAt(first - grid.getFirstVisiblePosition()).performClick();
        ShadowActivity.IntentForResult preview = next(activity);
        assertEquals(photo.getPath(), ((com.lorrera.app.media.MediaFile) preview.intent.getExtras().get(com.lorrera.app.media.ImagePreviewActivity.FILE_EXTRA)).getPath());
    }
}
