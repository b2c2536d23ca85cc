/*
 * Bus event carrying one immutable flag that says whether something is active.
 */
package com.lorrera.app.api;

import com.lorrera.app.events.BaseEvent;

public class ActiveEvent extends BaseEvent {

    public final boolean active;

    public ActiveEvent(boolean active) {
        this.active = active;
    }
}
