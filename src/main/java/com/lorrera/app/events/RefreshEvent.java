package com.lorrera.app.events;

/**
 * Asks the visible list to scroll back to its top. Marker event with no payload.
 */
public class RefreshEvent extends BaseEvent {
}
