package com.lorrera.app.events;

/**
 * Posted when a message was sent; carries its media id and the recipients' display name (which may
 * be null).
 */
public class PrivateSendEvent extends BaseEvent {
    public final String mediaId;
    public final String displayName;

    public PrivateSendEvent(String mediaId, String displayName) {
        this.mediaId = mediaId;
        this.displayName = displayName;
    }
}
