/*
 * Event carrying one text string, set by the constructor and read back through getText.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.events.BaseEvent;

public class TextEvent extends BaseEvent {
    private String text;

    public String getText() {
        return text;
    }

    public TextEvent(String text) {
        this.text = text;
    }
}
