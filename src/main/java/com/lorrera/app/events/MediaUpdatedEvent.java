package com.lorrera.app.events;

import com.lorrera.app.bucket.Message;

/**
 * Asks the thread screen to forward (share in the app) this message; stored as given.
 */
public class MediaUpdatedEvent extends BaseEvent {
    private final Message item;

    public MediaUpdatedEvent(Message item) {
        this.item = item;
    }

    public Message getItem() {
        return item;
    }
}
