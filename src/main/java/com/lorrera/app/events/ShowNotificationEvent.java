package com.lorrera.app.events;

/**
 * Carries the text of a push notification that arrived while the app was in front.
 */
public class ShowNotificationEvent extends BaseEvent {
    public final String text;

    public ShowNotificationEvent(String text) {
        this.text = text;
    }
}
