package com.lorrera.app.events;

/**
 * Asks the invites page to reload the directory. Marker event with no payload.
 */
public class DirectoryRefreshEvent extends BaseEvent {
}
