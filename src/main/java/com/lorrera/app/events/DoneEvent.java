package com.lorrera.app.events;

/**
 * Posted when the user is done with the camera or a send, so the camera closes. Marker event with no payload.
 */
public class DoneEvent extends BaseEvent {
}
