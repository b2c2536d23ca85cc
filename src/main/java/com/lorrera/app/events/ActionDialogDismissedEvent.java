package com.lorrera.app.events;

/**
 * Posted when an action dialog has been dismissed. The flag is set only by a reload of the
 * conversation list that was asked to dismiss the dialog.
 */
public class ActionDialogDismissedEvent extends BaseEvent {
    public final boolean dismissDialog;

    public ActionDialogDismissedEvent() {
        this(false);
    }

    public ActionDialogDismissedEvent(boolean dismissDialog) {
        this.dismissDialog = dismissDialog;
    }
}
