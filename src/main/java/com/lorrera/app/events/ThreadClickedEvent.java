package com.lorrera.app.events;

import com.lorrera.app.bucket.Bucket;

/**
 * Posted when a conversation row is tapped; carries its bucket, stored as given.
 */
public class ThreadClickedEvent extends BaseEvent {
    public final Bucket item;

    public ThreadClickedEvent(Bucket item) {
        this.item = item;
    }
}
