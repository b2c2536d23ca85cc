/*
 * Carries a single immutable id string set at construction.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class IdEvent extends BaseEvent {
    private final String id;

    public String getId() {
        return id;
    }

    public IdEvent(String id2) {
        id = id2;
    }
}
