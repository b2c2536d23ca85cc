/*
 * Carries an optional title string; the no-argument constructor leaves it null.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class TitleEvent extends BaseEvent {
    private String title;

    public String getTitle() {
        return title;
    }

    public TitleEvent(String title2) {
        title = title2;
    }

    public TitleEvent() {
    }
}
