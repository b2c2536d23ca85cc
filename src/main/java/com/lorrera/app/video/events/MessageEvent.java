/*
 * Carries one message string, set by the constructor and never changed afterwards.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class MessageEvent extends BaseEvent {
    private String message;

    public String getMessage() {
        return message;
    }

    public MessageEvent(String message2) {
        message = message2;
    }
}
