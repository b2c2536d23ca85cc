/*
 * Event carrying a list of names, stored as passed and returned unchanged by getNames.
 */
package com.lorrera.app.connector.event;

import com.lorrera.app.events.BaseEvent;

import java.util.List;

public class NamesEvent extends BaseEvent {
    private List<String> names;

    public NamesEvent(List<String> names) {
        this.names = names;
    }

    public List<String> getNames() {
        return names;
    }
}
