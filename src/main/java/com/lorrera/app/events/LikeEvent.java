package com.lorrera.app.events;

/**
 * Asks the thread screen to open the reactions picker for a message. text holds the message id,
 * stored as given.
 */
public class LikeEvent extends BaseEvent {
    public final String text;

    public LikeEvent(String text) {
        this.text = text;
    }
}
