/*
 * Immutable event wrapping one InviteMethod value, fixed in the constructor and returned unchanged
 * by getAction; a null argument is stored as is.
 */
package com.lorrera.app.invite.action;

import com.lorrera.app.events.BaseEvent;
import com.lorrera.app.invite.InviteActionDialog;

/**
 * Event carrying an action chosen on the invite dialog.
 */
public class InviteActionHolder extends BaseEvent {
    private final InviteActionDialog.InviteMethod action;


    public InviteActionHolder(InviteActionDialog.InviteMethod action) {
        this.action = action;
    }

    public InviteActionDialog.InviteMethod getAction() {
        return action;
    }
}
