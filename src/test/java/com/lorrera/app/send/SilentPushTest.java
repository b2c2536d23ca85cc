package com.lorrera.app.send;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.lorrera.app.bucket.Message;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A silent push carries a thread's change into the local store. */
@RunWith(RobolectricTestRunner.class)
public class SilentPushTest extends SendSetup {

    @Test
    public void aSilentPushUpdateChangesAThread() {
        String mediaId = standIns.backend.postMessage(bob, "text/plain", "Lunch at noon?", Collections.singletonList(ann), null);
        Bundle extras = new Bundle();
        extras.putString("updates", standIns.backend.silentUpdate(ann, mediaId));

        UAirship.shared().getPushManager().onPushReceived(new PushMessage(extras));

        waitRunning(() -> local(mediaId) != null);
        Message message = local(mediaId);
        assertEquals(bob, message.getThreadId());
        assertEquals("Lunch at noon?", message.getTranscriptText());
    }

    @Test
    public void anUpdateLargerThanOneBufferArrivesWhole() {
        String text = String.join(" ", Collections.nCopies(1200, "word"));
        String mediaId = standIns.backend.postMessage(bob, "text/plain", text, Collections.singletonList(ann), null);
        Bundle extras = new Bundle();
        extras.putString("updates", standIns.backend.silentUpdate(ann, mediaId));

        UAirship.shared().getPushManager().onPushReceived(new PushMessage(extras));

        waitRunning(() -> local(mediaId) != null);
        assertEquals(text, local(mediaId).getTranscriptText());
    }
}
