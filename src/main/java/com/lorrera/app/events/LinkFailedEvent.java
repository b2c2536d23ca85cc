package com.lorrera.app.events;

import com.lorrera.app.models.SendMessageRequest;

/**
 * Posted when the share link of a media upload could not be made; carries the media id and the
 * request with its failed status.
 */
public class LinkFailedEvent extends BaseEvent {
    public final String mediaId;
    public final SendMessageRequest request;

    public LinkFailedEvent(String mediaId, SendMessageRequest request) {
        this.mediaId = mediaId;
        this.request = request;
    }
}
