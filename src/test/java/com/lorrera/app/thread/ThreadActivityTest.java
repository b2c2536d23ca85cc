package com.lorrera.app.thread;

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

/** The thread screen as a user reaches it: the conversation list, a tap on a thread. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {
    private StandIns standIns;
    private Application app;
    private String ann, bob, cai, team;
    private ActivityController<ThreadActivity> thread;
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        freshAppState();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.signInAs(ann);
    }

    /**
     * Robolectric gives each test a new application and data directory but keeps the classes loaded: the app's
     * singletons and caches would still hold the last test's database and answers. Drops them, as a new process has.
     */
    static void freshAppState() throws Exception {
        for (String[] f : new String[][] {
                { "com.lorrera.app.bucket.DatabaseHelper", "instance" },
                { "com.lorrera.app.bucket.VideoRepository", "instance" },
                { "com.lorrera.app.bucket.BucketTable", "instance" },
                { "com.lorrera.app.bucket.ContactSyncRepository", "INSTANCE" },
                { "com.lorrera.app.cache.InflightMessages", "instance" },
                { "com.lorrera.app.cache2.VideoCacheManager", "instance" },
                { "com.lorrera.app.cache2.FileLruCache", "instance" } }) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String[] f : new String[][] {
                { "com.lorrera.app.api.RemoteRepository", "incrementalToken" },
                { "com.lorrera.app.bucket.ThreadPager", "messageCache" },
                { "com.lorrera.app.bucket.ThreadPager", "pageCache" },
                { "com.lorrera.app.views.LikeButton", "observableCache" },
                { "com.lorrera.app.views.LikeButton", "subjectCache" },
                { "com.lorrera.app.views.ReactionsView", "observableCache" },
                { "com.lorrera.app.views.ReactionsView", "resultCache" },
                { "com.lorrera.app.views.ReactionsView", "reactionTypes" },
                { "com.lorrera.app.cache.SimpleCache", "refreshingCache" },
                { "com.lorrera.app.cache.SimpleCache", "memoryCache" },
                { "com.lorrera.app.HelpfulApplication", "unknownEmployees" },
                { "com.lorrera.app.video.MediaService", "uploadedMediaIds" },
                { "com.lorrera.app.video.MediaService", "inFlightMediaIds" },
                { "com.lorrera.app.cache2.VideoCacheManager", "resolvedUrls" } }) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.concurrent.atomic.AtomicReference) ((java.util.concurrent.atomic.AtomicReference<?>) value).set(null);
            else if (value instanceof java.util.Map) ((java.util.Map<?, ?>) value).clear();
            else if (value instanceof java.util.Collection) ((java.util.Collection<?>) value).clear();
            else value.getClass().getMethod("evictAll").invoke(value);
        }
        com.lorrera.app.HelpfulApplication.setEmployees(new ArrayList<com.lorrera.app.models.Employee>());
        // the process-wide event bus: screens of the last test must not hear this one's events
        java.lang.reflect.Field subject = com.lorrera.app.bus.EventBus.class.getDeclaredField("subject");
        subject.setAccessible(true);
        subject.set(com.lorrera.app.bus.EventBus.getInstance(), rx.subjects.PublishSubject.create());
        // ButterKnife's one-click-per-frame latch: a click at the end of a test leaves it shut
        java.lang.reflect.Field latch = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        latch.setAccessible(true);
        latch.set(null, true);
    }

    /** Starts an activity as the system would for this intent; the test's end closes it again. */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // closing the screens stops their timers, players and subscriptions, which would otherwise run into the next test
        for (int i = launched.size() - 1; i >= 0; i--) {
            try {
                launched.get(i).pause();
            } catch (RuntimeException e) {
                // already paused by the test
            }
        }
        StandIns.settle(500); // a full-screen message animates back to its row on pause
        for (int i = launched.size() - 1; i >= 0; i--) {
            launched.get(i).stop().destroy();
        }
        StandIns.settle(50);
        standIns.stop();
    }

    private String post(String from, String text) throws InterruptedException {
        Thread.sleep(3); // distinct creation times, as messages sent one after another have
        return standIns.backend.postMessage(from, "text/plain", text, null, Arrays.asList(team));
    }

    /** Opens a thread as a user does: the main page's conversation list, a tap on the thread's row. */
    @SuppressWarnings("unchecked")
    private ThreadActivity open(final String title) {
        final Activity main = launch(MainActivity.class, null);
        final View[] row = new View[1];
        StandIns.waitFor(() -> (row[0] = find(main.getWindow().getDecorView(), UpdateLayout.class, title)) != null);
        row[0].performClick();
        Intent intent = next(main).intent;
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        final ThreadActivity activity = launch(ThreadActivity.class, intent);
        thread = (ActivityController<ThreadActivity>) launched.get(launched.size() - 1);
        StandIns.waitFor(() -> row(activity, null) != null);
        return activity;
    }

    /** The next activity this one starts (for a result or not). */
    private static ShadowActivity.IntentForResult next(Activity activity) {
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return started;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && v.isShown() && (text == null || texts(v).contains(text))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The message row showing this text (any message row for null). */
    private static MessageLayout row(ThreadActivity activity, String text) {
        return find(activity.findViewById(R.id.recycler_view), MessageLayout.class, text);
    }

    /** Runs the services the screen started (MediaService's uploads and sends), as the system would. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(MediaService.class, intent).create().handleIntent();
        }
    }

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
    public void emptyReplySendsNothing() throws Exception {
        String only = post(bob, "Anyone?");
        ThreadActivity activity = open("Design team");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(only, lastMedia().get("id"));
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

    private Dialog openActions(ThreadActivity activity, String text) {
        StandIns.settle(100); // ButterKnife lets one click through per main-loop turn
        row(activity, text).findViewById(R.id.menu_button).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dropsMessagesDeletedOnTheServer() throws Exception {
        String kept = post(bob, "Stays");
        String gone = post(bob, "Goes away");
        ThreadActivity first = open("Design team");
        StandIns.waitFor(() -> row(first, "Goes away") != null);
        first.finish();

        standIns.backend.deleteMedia(gone);
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> VideoRepository.getInstance(app).findById(gone) == null);
        assertNotNull(VideoRepository.getInstance(app).findById(kept));
        StandIns.waitFor(() -> row(activity, "Goes away") == null);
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
        StandIns.waitFor(() -> find(viewers, ViewGroup.class, "Bob Stone").findViewById(R.id.reaction1).getVisibility() == View.VISIBLE);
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

    private static byte[] download(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return org.apache.commons.io.IOUtils.toByteArray(in);
        }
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

    private Dialog shareMenu(ThreadActivity activity) {
        openActions(activity, "Bob Stone").findViewById(R.id.share_media).performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.lorrera.app.views.ShareMenuDialog && ShadowDialog.getLatestDialog().isShowing());
        StandIns.settle(50);
        return ShadowDialog.getLatestDialog();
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

    private static byte[] png(int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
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

    /** A finger on a view and off again. */
    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void picksAPhotoFromTheLibrary() throws Exception {
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "beach.png");
        java.nio.file.Files.write(photo.toPath(), png(0x00ccff));
        PhotoLibrary.photos.clear();
        PhotoLibrary.photos.add(photo.getPath());
        Robolectric.buildContentProvider(PhotoLibrary.class).create(android.provider.MediaStore.AUTHORITY);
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
        PhotoLibrary.photos.clear();
        PhotoLibrary.photos.add(photo.getPath());
        Robolectric.buildContentProvider(PhotoLibrary.class).create(android.provider.MediaStore.AUTHORITY);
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

    /** The phone's photo library (MediaStore), holding the pictures a test puts in. */
    public static class PhotoLibrary extends android.content.ContentProvider {
        static final List<String> photos = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            if (uri.getPath().contains("images")) {
                for (String path : photos) cursor.addRow(new Object[] { path, System.currentTimeMillis() / 1000, "Camera" });
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void playsTheVideoInViewMutedAndUnmutesOnATap() throws Exception {
        post(cai, "Watch this");
        standIns.backend.postMedia(bob, "video/mp4", video(), "Quick demo", null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> { // down to the video, until its player is ready
            list.scrollBy(0, 1000);
            return !list.canScrollVertically(1) && tile(activity, "Quick demo") != null && field(tile(activity, "Quick demo"), "player") != null;
        });
        com.lorrera.app.video.views.MessageView tile = tile(activity, "Quick demo");
        Played played = new Played(tile);
        list.scrollBy(0, -1); // any scroll: the video in the middle of the list plays from the start
        StandIns.waitFor(() -> played.started);
        assertTrue(tile.findViewById(R.id.volume_mute_button).isShown()); // muted

        tile.findViewById(R.id.volume_mute_button).performClick(); // a tap unmutes the videos
        StandIns.waitFor(() -> !tile.findViewById(R.id.volume_mute_button).isShown());
        assertEquals(Boolean.FALSE, field(tile, "muted"));
    }

    /** Hears a tile's player start and pause, as the tile's progress bars do. */
    static class Played implements com.lorrera.app.video.ReactionListener {
        volatile boolean started;

        Played(com.lorrera.app.video.views.MessageView tile) {
            tile.addPlaybackListener(this);
        }

        @Override
        public void onReaction(String id, int state, long progressMillis, long durationMillis) {
            if (state == 1) started = true; // playing (2 ended, 3 paused)
        }
    }

    @Test
    public void changesThePlaybackSpeedFullScreen() throws Exception {
        standIns.backend.postMedia(bob, "video/mp4", video(), "Demo", null, Arrays.asList(team));
        ThreadActivity activity = open("Design team");
        StandIns.waitFor(() -> tile(activity, "Demo") != null && field(tile(activity, "Demo"), "player") != null);
        tap(tile(activity, "Demo"));
        ZoomedViewLayout zoomed = activity.findViewById(R.id.zoomed_view_layout);
        StandIns.waitFor(zoomed::isShown);
        assertEquals("Bob's Video", ((TextView) zoomed.findViewById(R.id.video_title)).getText().toString());
        View speed = zoomed.findViewById(R.id.speed_button);
        assertTrue(speed.isShown());
        speed.performClick();
        com.google.android.exoplayer2.SimpleExoPlayer player = (com.google.android.exoplayer2.SimpleExoPlayer) field(zoomed.getMessageView(), "player");
        StandIns.waitFor(() -> player.getPlaybackParameters().speed == 1.5f);
        assertEquals(1.5f, com.lorrera.app.views.SpeedButton.loadSavedSpeed(app), 0f);
        StandIns.settle(50);
        speed.performClick();
        StandIns.waitFor(() -> player.getPlaybackParameters().speed == 2.0f);
    }

    private static byte[] video() throws java.io.IOException {
        try (java.io.InputStream in = ThreadActivityTest.class.getResourceAsStream("/thread/long.mp4")) {
            return org.apache.commons.io.IOUtils.toByteArray(in); // a 10-minute clip: it plays on through a test
        }
    }

    private static com.lorrera.app.video.views.MessageView tile(ThreadActivity activity, String caption) {
        MessageLayout row = row(activity, caption);
        return row == null ? null : (com.lorrera.app.video.views.MessageView) row.findViewById(R.id.primary);
    }

    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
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

    private static void type(EditText field, String text) {
        field.setText(text);
        field.setSelection(field.length());
        StandIns.settle(50);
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

    private Map<String, Object> lastMedia() {
        Map<String, Object> last = null;
        for (String id : standIns.backend.mediaIds()) last = standIns.backend.media(id);
        return last;
    }
}
