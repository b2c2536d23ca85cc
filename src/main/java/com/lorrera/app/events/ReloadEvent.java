package com.lorrera.app.events;

/**
 * Asks the pages to reload their data, e.g. after the user's photo changed; url is the new photo
 * url, stored as given.
 */
public class ReloadEvent extends BaseEvent {
    public final String url;

    public ReloadEvent(String url) {
        this.url = url;
    }
}
