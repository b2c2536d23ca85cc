package com.lorrera.app.send;

import static com.lorrera.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrera.app.BootstrapActivity;
import com.lorrera.app.R;
import com.lorrera.app.StandIns;
import com.lorrera.app.api.TranscriptionStreamer;
import com.lorrera.app.bucket.Message;
import com.lorrera.app.bucket.VideoRepository;
import com.lorrera.app.mainpage.MainActivity;
import com.lorrera.app.media.TextMessageActivity;
import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SendMessageRequest;
import com.lorrera.app.models.User;
import com.lorrera.app.recording.AudioRecorder;
import com.lorrera.app.utils.PreferenceUtils;
import com.lorrera.app.video.AddLinkActivity;
import com.lorrera.app.video.EditTranscriptionActivity;
import com.lorrera.app.video.VideoCueCardActivity;
import com.lorrera.app.video.VideoPreviewActivity;
import com.lorrera.app.video.VideoRecipientActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** Live transcription and captions, link, cue card and text message. */
@RunWith(RobolectricTestRunner.class)
public class ComposeExtrasTest extends SendSetup {

    @Test
    public void streamsTheRecordingForLiveTranscription() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        TranscriptionStreamer streamer = new TranscriptionStreamer(app, "rec-10");
        streamer.start();
        AudioRecorder microphone = new AudioRecorder();
        microphone.start();
        StandIns.waitFor(() -> standIns.backend.transcriptionChunks("rec-10").size() >= 2);
        microphone.stopRecording();
        StandIns.waitFor(() -> {
            for (Map<String, Object> chunk : standIns.backend.transcriptionChunks("rec-10")) {
                if (Boolean.TRUE.equals(chunk.get("is_final"))) return true;
            }
            return false;
        });
        streamer.stop();
        ShadowAudioRecord.clearSource();

        // every chunk once, numbered in recording order (the server orders them by number), the last one final
        List<Map<String, Object>> chunks = standIns.backend.transcriptionChunks("rec-10");
        TreeMap<Integer, Map<String, Object>> byNumber = new TreeMap<>();
        for (Map<String, Object> chunk : chunks) byNumber.put(((Number) chunk.get("sequence_number")).intValue(), chunk);
        assertEquals(chunks.size(), byNumber.size());
        assertEquals(chunks.size() - 1, byNumber.lastKey().intValue());
        assertEquals(true, byNumber.get(chunks.size() - 1).get("is_final"));
        Map<String, Object> firstChunk = byNumber.get(0);
        byte[] first = Base64.decode((String) firstChunk.get("chunk_data"), 0);
        assertEquals(10 * 4096, first.length);
        assertEquals(7, first[0]);
    }

    @Test
    public void aChunkTheServerKeepsRefusingIsNotSentAgainAtOnce() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return size;
            }
        });
        TranscriptionStreamer streamer = new TranscriptionStreamer(app, "rec-12");
        streamer.start();
        AudioRecorder microphone = new AudioRecorder();
        microphone.start();
        StandIns.waitFor(() -> !standIns.backend.transcriptionChunks("rec-12").isEmpty());
        User user = PreferenceUtils.getSavedUser(app);
        for (int i = 0; i < 500; i++) {
            standIns.backend.failNext("orgs/" + user.getDomain() + "/users/" + user.getId() + "/transcription-streams/rec-12");
        }
        microphone.stopRecording();
        StandIns.settle(1500);
        int attempts = 500 - standIns.backend.failing().size();
        StandIns.settle(1500);
        streamer.stop();
        ShadowAudioRecord.clearSource();

        // a few tries for each chunk the recording brought, then none until another chunk comes
        assertTrue(attempts + " attempts", attempts > 0 && attempts <= 12);
        assertEquals(attempts, 500 - standIns.backend.failing().size());
    }

    @Test
    public void editsTheTranscriptionBeforeSending() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-11", MediaRecipientSpec.replyToPrivateMessage("Bob", bob));
        waitRunning(() -> local("rec-11") != null && local("rec-11").getStatus() == SendMessageRequest.Status.UPLOADED);
        tap(preview.findViewById(R.id.edit_transcription_button));
        EditTranscriptionActivity captions = next(preview, EditTranscriptionActivity.class);
        // the screen asks the server for a transcript first (after 5 s): none was heard, so captions are off
        CompoundButton show = captions.findViewById(R.id.show_transcription_switch);
        StandIns.waitFor(() -> captions.findViewById(R.id.edit_transcript).getVisibility() == View.VISIBLE && !show.isChecked());
        tap(show);
        ((EditText) captions.findViewById(R.id.edit_transcript)).setText("Demo is at three");
        ((EditText) captions.findViewById(R.id.edit_transcript_title)).setText("demo");
        tap(captions.findViewById(R.id.save_button));
        StandIns.waitFor(captions::isFinishing);
        back(captions, preview);

        tap(preview.findViewById(R.id.send_video_button));
        waitRunning(() -> local("rec-11").getStatus() == SendMessageRequest.Status.COMPLETE);
        Map<?, ?> transcript = (Map<?, ?>) standIns.backend.media("rec-11").get("transcript");
        assertEquals("Demo is at three", transcript.get("text"));
        assertEquals("demo", transcript.get("keywords"));
        assertEquals(1.0, ((Number) transcript.get("confidence")).doubleValue(), 0);
    }

    @Test
    public void addsALink() throws Exception {
        VideoPreviewActivity preview = openPreview("rec-12", MediaRecipientSpec.replyToPrivateMessage("Bob", bob));
        tap(preview.findViewById(R.id.add_link_button));
        AddLinkActivity addLink = next(preview, AddLinkActivity.class);
        ((EditText) addLink.findViewById(R.id.add_link_edit_text)).setText("https://acme.example/spec");
        tap(addLink.findViewById(R.id.save_button));
        back(addLink, preview);

        tap(preview.findViewById(R.id.send_video_button));
        waitRunning(() -> local("rec-12") != null && local("rec-12").getStatus() == SendMessageRequest.Status.COMPLETE);
        List<?> links = (List<?>) standIns.backend.media("rec-12").get("links");
        assertEquals("https://acme.example/spec", ((Map<?, ?>) links.get(0)).get("url"));
        assertEquals(1, standIns.backend.threadsOf("rec-12").size());
    }

    @Test
    public void writesACueCard() {
        MainActivity main = openMain();
        tap(main.findViewById(R.id.cue_card_button));
        StandIns.settle(100);
        VideoCueCardActivity cueCard = next(main, VideoCueCardActivity.class);
        ((EditText) cueCard.findViewById(R.id.edit_text)).setText("Thank the team\nShow the numbers");
        tap(cueCard.findViewById(R.id.save_button));
        back(cueCard, main);

        assertEquals("Thank the team\nShow the numbers", ((TextView) main.findViewById(R.id.cue_text)).getText().toString());
        assertTrue(main.findViewById(R.id.cue_wrapper).getVisibility() == View.VISIBLE);
    }

    @Test
    public void composesATextMessage() {
        MainActivity main = openMain();
        tap(main.findViewById(R.id.text_message_button));
        TextMessageActivity compose = next(main, TextMessageActivity.class);
        ((EditText) compose.findViewById(R.id.text)).setText("Lunch at noon?");
        StandIns.settle(100);
        tap(compose.findViewById(R.id.send_button));
        VideoRecipientActivity recipients = next(compose, VideoRecipientActivity.class);
        choose(recipients, "Bob Stone");
        tap(recipients.findViewById(R.id.send_button));

        waitRunning(() -> sent() != null);
        Map<String, Object> media = standIns.backend.media(sent().getId());
        assertEquals("image/jpeg", media.get("mimeType"));
        assertEquals("Lunch at noon?", ((Map<?, ?>) media.get("transcript")).get("text"));
        assertEquals(1, standIns.backend.threadsOf(sent().getId()).size());
    }

    private Message sent() {
        for (Message m : VideoRepository.getInstance(app).getAll()) {
            if (m.getStatus() == SendMessageRequest.Status.COMPLETE) return m;
        }
        return null;
    }

    private MainActivity openMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, BootstrapActivity.class.getName());
        Activity bootstrap = start(launch, BootstrapActivity.class);
        MainActivity main = next(bootstrap, MainActivity.class);
        StandIns.settle(300);
        return main;
    }
}
