package com.lorrera.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrera.app.StandIns;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.saves.SavesRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.functions.Action1;

/**
 * The saves registry: a refresh takes the user's saved messages from the server into the local saves
 * thread and the saved ids, and drops what is no longer saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SavesRegistryTest {

    private Application app;
    private StandIns standIns;
    private String first;
    private String second;
    private final AtomicReference<List<Message>> savesThread = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        String ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        String bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        first = standIns.backend.postMessage(bob, "text/plain", "Keep this", Collections.singletonList(ann), null);
        second = standIns.backend.postMessage(bob, "text/plain", "And this", Collections.singletonList(ann), null);
        standIns.signInAs(ann);
        VideoRepository.getInstance(app).clear();
        // the saves screen shows the local saves thread
        VideoRepository.getInstance(app).observeByThreadId(SavesRegistry.SAVES_TYPE).subscribe(new Action1<List<Message>>() {
            @Override public void call(List<Message> messages) {
                savesThread.set(messages);
            }
        });
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private List<String> savedIds() {
        List<String> ids = new ArrayList<>();
        if (savesThread.get() != null) for (Message m : savesThread.get()) ids.add(m.getId());
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void refreshFollowsTheServersSaves() {
        ApiClients.getApi().saveMedia(new HashSet<>(Arrays.asList(first, second))).toBlocking().first();

        SavesRegistry.refresh(app);
        StandIns.waitFor(() -> savedIds().size() == 2);
        assertTrue(SavesRegistry.isSaved(first));
        assertTrue(SavesRegistry.isSaved(second));

        // unsaved elsewhere (another device): the next refresh drops it
        ApiClients.getApi().unsaveMedia(Collections.singleton(first)).toBlocking().first();
        SavesRegistry.refresh(app);
        StandIns.waitFor(() -> savedIds().size() == 1);
        assertEquals(Collections.singletonList(second), savedIds());
        assertFalse(SavesRegistry.isSaved(first));
        assertEquals("And this", VideoRepository.getInstance(app).findById(second).getTranscriptText());
    }
}
