package com.lorrera.app.events;

import java.util.Set;

/**
 * Posted when the likes of a message changed. message is the message id; likers is the set the
 * poster holds, not a copy.
 */
public class LikesChangedEvent extends BaseEvent {
    public final String message;
    public final Set<String> likers;

    public LikesChangedEvent(String message, Set<String> likers) {
        this.message = message;
        this.likers = likers;
    }
}
