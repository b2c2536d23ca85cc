package com.lorrera.app.events;

/**
 * Posted when the photo library panel opens. Marker event with no payload.
 */
public class LibraryOpenedEvent extends BaseEvent {
}
