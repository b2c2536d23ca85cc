package com.lorrera.app.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.lorrera.app.StandIns;
import com.lorrera.app.media.MediaFile;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.video.MediaService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Background upload and send (MediaService): the file goes up through the resumable upload, the message
 * reaches the recipient on the stand-in and the local message's status follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSendTest extends SendSetup {

    private MediaRecipientSpec toBob;
    private String mediaId;
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        toBob = MediaRecipientSpec.replyToPrivateMessage("Bob", bob);
        mediaId = UUID.randomUUID().toString();
        picture = new byte[200000];
        new Random(7).nextBytes(picture);
    }

    /** A picture the user took, then upload and send as the preview screen starts them. */
    private void sendPicture() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), picture);
        MediaService.startUpload(app, mediaId, null, MediaFile.create(file.getPath()), null, toBob);
        MediaService.startSendMessage(app, mediaId, toBob, false);
        runServices();
    }

    private void awaitStatus(SendMessageRequest.Status status) {
        StandIns.waitFor(() -> local(mediaId) != null && local(mediaId).getStatus() == status);
    }

    private byte[] fileOnServer() throws Exception {
        String url = (String) standIns.backend.media(mediaId).get("url");
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void uploadedPictureReachesTheRecipient() throws Exception {
        sendPicture();

        awaitStatus(SendMessageRequest.Status.COMPLETE);
        Map<String, Object> media = standIns.backend.media(mediaId);
        assertEquals("image/jpeg", media.get("mimeType"));
        assertEquals(Collections.singletonList(bob), media.get("sharedWith"));
        assertEquals(1, standIns.backend.threadsOf(mediaId).size());
        assertArrayEquals(picture, fileOnServer());
        assertEquals(bob, local(mediaId).getThreadId());
    }

    @Test
    public void uploadResumesFromTheRangeTheServerHolds() throws Exception {
        standIns.backend.cutNextUpload(65536);

        sendPicture();

        awaitStatus(SendMessageRequest.Status.COMPLETE);
        assertEquals(Arrays.asList("", "bytes 65536-199999/200000"), standIns.backend.uploadRanges());
        assertArrayEquals(picture, fileOnServer());
    }

    @Test
    public void uploadStartsAgainWhenTheServerHoldsNothing() throws Exception {
        standIns.backend.failNext("upload-sessions");

        sendPicture();

        awaitStatus(SendMessageRequest.Status.COMPLETE);
        assertEquals(Arrays.asList("bytes 0-199999/200000"), standIns.backend.uploadRanges());
        assertArrayEquals(picture, fileOnServer());
    }

    @Test
    public void refusedSendShowsFailedAndCanBeRetried() throws Exception {
        standIns.backend.failNext("messages");
        standIns.backend.failNext("messages");

        sendPicture();

        awaitStatus(SendMessageRequest.Status.ERROR_SEND);
        assertTrue(standIns.backend.threadsOf(mediaId).isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIns.waitFor(() -> shadowOf(notifications).size() == 1);

        // the thread's retry action
        MediaService.resend(app, local(mediaId).getRequest());
        runServices();

        awaitStatus(SendMessageRequest.Status.COMPLETE);
        assertEquals(Collections.singletonList(bob), standIns.backend.media(mediaId).get("sharedWith"));
        assertArrayEquals(picture, fileOnServer());
    }

    @Test
    public void refusedUploadShowsFailedAndTheRetryUploadsAgain() throws Exception {
        standIns.backend.failNext("uploads");
        standIns.backend.failNext("uploads");

        sendPicture();

        awaitStatus(SendMessageRequest.Status.ERROR_UPLOAD);
        assertTrue(standIns.backend.threadsOf(mediaId).isEmpty());

        MediaService.resend(app, local(mediaId).getRequest());
        runServices();

        awaitStatus(SendMessageRequest.Status.COMPLETE);
        assertEquals(Collections.singletonList(bob), standIns.backend.media(mediaId).get("sharedWith"));
        assertArrayEquals(picture, fileOnServer());
    }
}
