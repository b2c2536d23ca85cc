/*
 * Event carrying a text and a count in public mutable fields set at construction.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.events.BaseEvent;

public class CountEvent extends BaseEvent {
    public String text;
    public int count;

    public CountEvent(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
