package com.lorrera.app.events;

/**
 * Posted when the media with this id is uploaded, so its share link can be used.
 */
public class LinkReadyEvent extends BaseEvent {
    public final String mediaId;

    public LinkReadyEvent(String mediaId) {
        this.mediaId = mediaId;
    }
}
