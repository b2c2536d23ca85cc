/*
 * Carries an immutable query string fixed when the event is created.
 */
package com.lorrera.app.video.events;

import com.lorrera.app.events.BaseEvent;

public class QueryEvent extends BaseEvent {
    private final String query;

    public String getQuery() {
        return query;
    }

    public QueryEvent(String query2) {
        query = query2;
    }
}
