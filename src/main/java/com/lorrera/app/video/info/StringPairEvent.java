/*
 * Event carrying two strings, first and second, stored exactly as given.
 */
package com.lorrera.app.video.info;

public class StringPairEvent extends com.lorrera.app.events.BaseEvent {
    public final String first;
    public final String second;

    public StringPairEvent(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
}
