/*
 * Event carrying one string of text, stored exactly as given.
 */
package com.lorrera.app.video.info;

public class TextEvent extends com.lorrera.app.events.BaseEvent {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
