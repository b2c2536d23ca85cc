package com.lorrera.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrera.app.HelpfulApplication;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.RemoteRepository;
import com.lorrera.app.bucket.Bucket;
import com.lorrera.app.bucket.BucketTable;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.SyncRecord;
import com.lorrera.app.bucket.ThreadPager;
import com.lorrera.app.bucket.VideoRepository;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.functions.Action1;

/**
 * Threads from the server into the local DB (RemoteRepository.syncThreads -> BucketTable) and a
 * thread's messages page by page (ThreadPager -> VideoRepository).
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadSyncTest {

    private Application app;
    private StandIns standIns;
    private String ann;
    private String bob;
    private String team;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        String cai = standIns.backend.addUser("cai@acme.example", "Cai", "Wu", "password1");
        team = standIns.backend.createGroup(ann, "Design team", Arrays.asList(bob, cai));
        standIns.signInAs(ann);
        BucketTable.getInstance(app).deleteAll();
        VideoRepository.getInstance(app).clear();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** A message from bob to ann, created the given number of minutes ago. */
    private String messageFromBob(String text, int minutesAgo) {
        String id = standIns.backend.postMessage(bob, "text/plain", text, Collections.singletonList(ann), null);
        String at = Instant.now().minusSeconds(60L * minutesAgo).toString();
        standIns.backend.media(id).put("createDate", at);
        standIns.backend.media(id).put("messageCreateDate", at);
        return id;
    }

    private static <T> void await(Observable<T> observable) {
        final AtomicBoolean done = new AtomicBoolean();
        observable.subscribe(new rx.Subscriber<T>() {
            @Override public void onCompleted() { done.set(true); }
            @Override public void onError(Throwable e) { throw new AssertionError(e); }
            @Override public void onNext(T t) { }
        });
        StandIns.waitFor(done::get);
    }

    private Bucket bucket(String id) {
        return BucketTable.getInstance(app).getBucket(id);
    }

    @Test
    public void syncStoresTheServersThreadsAndTheirPeople() {
        String latest = messageFromBob("Morning!", 1);
        standIns.backend.postMessage(bob, "text/plain", "Standup at 10:30", null, Collections.singletonList(team));

        await(RemoteRepository.syncThreads(app, true));

        List<Bucket> buckets = BucketTable.getInstance(app).getBuckets();
        assertEquals(2, buckets.size());
        Bucket direct = bucket(bob);
        assertTrue(direct.isOneOnOne());
        assertEquals(latest, direct.getMsgId());
        assertEquals("Morning!", direct.getMsgTranscription());
        assertEquals(latest, direct.getNotSeenMessageIds());
        Bucket group = bucket(team);
        assertTrue(group.isGroup());
        assertEquals("Design team", group.getName());
        assertEquals(3, group.getMemberCount());
        // the people the threads name are looked up on the server
        assertEquals("Bob", HelpfulApplication.getUnknownEmployee(bob).getFirstname());
    }

    @Test
    public void secondSyncAsksWithTheTokenAndGetsOnlyChanges() {
        messageFromBob("Morning!", 2);
        standIns.backend.postMessage(bob, "text/plain", "Standup at 10:30", null, Collections.singletonList(team));
        await(RemoteRepository.syncThreads(app, true));
        // the group's row is dropped here; an incremental answer does not carry it again
        BucketTable.getInstance(app).deleteBucket(team);
        String newer = messageFromBob("Lunch?", 0);

        await(RemoteRepository.syncThreads(app, false));

        assertEquals(newer, bucket(bob).getMsgId());
        assertNull(bucket(team));
        // a full sync brings every thread back
        await(RemoteRepository.syncThreads(app, true));
        assertNotNull(bucket(team));
    }

    @Test
    public void fullSyncDropsThreadsTheServerNoLongerHas() {
        messageFromBob("Morning!", 1);
        await(RemoteRepository.syncThreads(app, true));
        assertNotNull(bucket(team));

        standIns.backend.group(team).put("members", new ArrayList<Object>(Arrays.asList(bob)));
        await(RemoteRepository.syncThreads(app, true));

        assertNull(bucket(team));
        assertNotNull(bucket(bob));
    }

    @Test
    public void pagerLoadsAThreadsMessagesPageByPage() {
        List<String> ids = new ArrayList<>();
        for (int i = 15; i > 0; i--) ids.add(messageFromBob("Message " + i, i));
        String latest = ids.get(ids.size() - 1);
        await(RemoteRepository.syncThreads(app, true));

        final ThreadPager pager = new ThreadPager(app, bob, latest);
        final AtomicReference<List<SyncRecord>> pages = new AtomicReference<>();
        pager.observePages().subscribe(new Action1<List<SyncRecord>>() {
            @Override public void call(List<SyncRecord> records) {
                pages.set(records);
            }
        });
        await(pager.loadPageIfNeeded(latest));
        StandIns.waitFor(() -> pages.get() != null && pages.get().size() == 11);
        assertEquals(ids.subList(4, 15), idsOf(pages.get()));

        // scrolled to the oldest loaded message: the page before it comes
        await(pager.loadPageIfNeeded(pages.get().get(0).getGroupId()));
        StandIns.waitFor(() -> pages.get().size() == 15);
        assertEquals(ids, idsOf(pages.get()));
        Message first = VideoRepository.getInstance(app).findById(ids.get(0));
        assertEquals("Message 15", first.getTranscriptText());
        assertEquals(bob, first.getThreadId());
    }

    private static List<String> idsOf(List<SyncRecord> records) {
        List<String> ids = new ArrayList<>();
        for (SyncRecord r : records) ids.add(r.getGroupId());
        return ids;
    }
}
