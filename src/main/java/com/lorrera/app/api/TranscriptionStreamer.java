/*
 * Streams recorded audio to the transcription API for one resource. start sends the request that
 * opens the stream and subscribes to the EventBus. Each AudioChunk event is queued and uploaded in
 * arrival order, one at a time, and the next upload starts only when the previous one is
 * acknowledged. The queue and the in-flight flag are touched only in callbacks observed on the
 * main thread. stop cancels the bus subscription that start creates.
 */
package com.lorrera.app.api;

import android.content.Context;
import android.util.Base64;

import com.lorrera.app.bus.EventBus;
import com.lorrera.app.bus.LoggingSubscriber;
import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.models.User;
import com.lorrera.app.recording.AudioChunk;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TranscriptionStreamer {

    private final List<AudioChunk> pendingChunks = new ArrayList<>();

    private final String domain;
    private final String userId;
    private final String resourceId;

    private Subscription subscription;

    /** True while a chunk upload has been sent and not yet acked or failed. Main thread only. */
    private boolean chunkInFlight;

    public TranscriptionStreamer(Context context, String resourceId) {
        this.resourceId = resourceId;

        // With a saved user, the id and domain come from it; otherwise the current user id is used
        // as both the user id and the domain.
        User user = PreferenceUtils.getSavedUser(context);
        if (user != null) {
            userId = user.getId();
            domain = user.getDomain();
        } else {
            userId = PreferenceUtils.getCurrentUserId(context);
            domain = userId;
        }
    }

    /**
     * Call this to start sending transcription chunks for the associated resourceId.
     */
    public void start() {
        startStreaming();

        subscription = EventBus.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoggingSubscriber(this, "EventBus") {
                    @Override public void onNext(Object o) {
                        handleEvent((BaseEvent) o);
                    }

                    public void handleEvent(BaseEvent event) {
                        super.onNext(event);
                        if (event instanceof AudioChunk) {
                            pendingChunks.add((AudioChunk) event);
                            if (!chunkInFlight) {
                                sendNextChunk();
                            }
                        }
                    }
                });
    }

    private void startStreaming() {
        final HelpfulApi api = ApiClients.getApi();
        Map<String, Object> params = new HashMap<>();
        params.put("recipient_ids", "");
        params.put("group_ids", "");
        params.put("resource_id", resourceId);
        params.put("sample_rate", 44_100);

        // The open request is not awaited, so chunk uploads can begin before it finishes. A
        // failure is retried three more times before the error reaches the LoggingSubscriber.
        api.startTranscriptionStream(domain, userId, params).subscribeOn(RemoteRepository.networkScheduler)
                .retry(3).subscribe(new LoggingSubscriber(this, "Post streaming transcription"));
    }

    private void sendNextChunk() {
        // The flag records whether a chunk is about to be sent; an empty queue clears it, so the
        // next incoming chunk starts sending again.
        chunkInFlight = !pendingChunks.isEmpty();
        if (!pendingChunks.isEmpty()) {
            final AudioChunk chunk = pendingChunks.remove(0);
            HelpfulApi api = ApiClients.getApi();
            Map<String, Object> params = new HashMap<>();
            // Flag 0 is Base64.DEFAULT encoding.
            params.put("chunk_data", Base64.encodeToString(chunk.data, 0));
            params.put("sequence_number", chunk.index);
            params.put("is_final", chunk.isLast);

            // Each upload gets up to four attempts, and its outcome is handled on the main thread,
            // where the queue and flag are also updated.
            api.putTranscriptionChunk(domain, userId, resourceId, params)
                    .subscribeOn(RemoteRepository.networkScheduler)
                    .retry(3)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LoggingSubscriber(this, "Put streaming transcription") {
                        @Override public void onNext(Object o) {
                            // Ignore content of the ack response.
                            handleChunkAck((Void) o);
                        }

                        @Override public void onError(Throwable e) {
                            super.onError(e);
                            // If put still fails after its retries, put the chunk back at the
                            // front of the queue; it is sent again when the next chunk comes.
                            pendingChunks.add(0, chunk);
                            chunkInFlight = false;
                        }

                        // An ack triggers the next upload, which keeps at most one upload in
                        // flight.
                        public void handleChunkAck(Void aVoid) {
                            super.onNext(aVoid);
                            sendNextChunk();
                        }
                    });
        }
    }

    /**
     * Call this to stop sending transcription chunks for the associated resourceId.
     */
    public void stop() {
        // Only the bus subscription ends: an upload already in flight continues, and its ack still
        // sends any chunks left in the queue. start must have been called first, since
        // subscription is only set there.
        subscription.unsubscribe();
    }
}
