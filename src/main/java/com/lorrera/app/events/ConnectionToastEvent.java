package com.lorrera.app.events;

import com.lorrera.app.models.SendMessageRequest;

/**
 * Posted when sending a message failed; carries the request with its failed status.
 */
public class ConnectionToastEvent extends BaseEvent {
    public final SendMessageRequest request;

    public ConnectionToastEvent(SendMessageRequest request) {
        this.request = request;
    }
}
