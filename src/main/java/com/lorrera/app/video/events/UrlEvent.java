/*
 * Carries one url string; the constructor's parameter name aside, it is stored as url.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class UrlEvent extends BaseEvent {
    private String url;

    public String getUrl() {
        return url;
    }

    public UrlEvent(String query) {
        url = query;
    }
}
