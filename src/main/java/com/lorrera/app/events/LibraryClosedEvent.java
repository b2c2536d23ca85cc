package com.lorrera.app.events;

/**
 * Posted when the photo library panel closes. Marker event with no payload.
 */
public class LibraryClosedEvent extends BaseEvent {
}
