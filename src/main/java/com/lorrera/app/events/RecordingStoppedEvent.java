package com.lorrera.app.events;

/**
 * Posted when video recording stops. Marker event with no payload.
 */
public class RecordingStoppedEvent extends BaseEvent {
}
