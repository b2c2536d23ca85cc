package com.lorrera.app.events;

/**
 * Asks the screen to show the invite dialog. Marker event with no payload.
 */
public class ShowInviteDialogEvent extends BaseEvent {
}
