package com.lorrera.app.events;

import com.lorrera.app.models.MediaRecipientSpec;
import com.lorrera.app.models.SendMessageRequest;

/**
 * Posted by MediaService just before a send or a resend starts; camera hosts close the camera on
 * it. A resend carries its request, a new send its media id and recipients; the other fields are
 * null.
 */
public class CameraErrorEvent extends BaseEvent {
    public final SendMessageRequest request;
    public final String mediaId;
    public final MediaRecipientSpec recipients;
    public final boolean report;

    public CameraErrorEvent(SendMessageRequest request, boolean report) {
        this.request = request;
        this.mediaId = null;
        this.recipients = null;
        this.report = report;
    }

    public CameraErrorEvent(String mediaId, MediaRecipientSpec recipients, boolean report) {
        this.request = null;
        this.mediaId = mediaId;
        this.recipients = recipients;
        this.report = report;
    }
}
