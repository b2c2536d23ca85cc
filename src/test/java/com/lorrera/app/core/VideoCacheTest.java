package com.lorrera.app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.cache2.FileLruCache;
import com.lorrera.app.cache2.VideoCacheManager;
import com.lorrera.app.video.views.MessageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video cache for playback: a message view fetches its message's file from the backend into the
 * file cache and hands it to its player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    private Application app;
    private StandIns standIns;
    private String ann;
    private String bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = StandIns.start(app);
        ann = standIns.backend.addUser("ann@acme.example", "Ann", "Lee", "password1");
        bob = standIns.backend.addUser("bob@acme.example", "Bob", "Stone", "password1");
        standIns.signInAs(ann);
        VideoRepository.getInstance(app).clear();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void messageViewFetchesTheVideoIntoTheCache() throws Exception {
        byte[] video = new byte[100000];
        new Random(3).nextBytes(video);
        final String id = standIns.backend.postFile(bob, "video/mp4", video, Collections.singletonList(ann), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.message_layout_video);
        MessageView view = activity.findViewById(R.id.primary);

        // the full-screen view loads the message with its media
        view.setLoadMediaOnLoadMessage(true);
        view.loadMessage(id, "video/mp4");

        StandIns.waitFor(() -> {
            Message message = VideoRepository.getInstance(app).findById(id);
            return message != null && VideoCacheManager.getInstance(app).isCached(message);
        });
        File cached = FileLruCache.getInstance(app).getFileIfPresent(id + ".mp4");
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        // the file goes to the view's player and the loading indicator goes away
        StandIns.waitFor(() -> !view.hasNoPlayer());
        StandIns.waitFor(() -> view.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aDownloadThatBreaksOffIsNotCached() {
        InputStream broken = new InputStream() {
            int sent;

            @Override
            public int read() throws IOException {
                if (sent++ < 10) return 1;
                throw new IOException("connection lost");
            }
        };
        assertNull(FileLruCache.getInstance(app).put("broken.mp4", broken));
        assertNull(FileLruCache.getInstance(app).getFileIfPresent("broken.mp4"));
    }
}
