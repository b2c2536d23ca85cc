/*
 * An event subclass that adds no fields or behaviour of its own.
 */
package com.lorrera.app.invite.action;

import com.lorrera.app.events.BaseEvent;

public class InviteActionDefault extends BaseEvent {

    public InviteActionDefault() {
    }
}
