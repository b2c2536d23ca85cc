/*
 * Carries one text string, set by the constructor and never changed.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class TextEvent extends BaseEvent {
    private String text;

    public String getText() {
        return text;
    }

    public TextEvent(String text2) {
        text = text2;
    }
}
