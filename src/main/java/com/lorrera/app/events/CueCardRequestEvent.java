package com.lorrera.app.events;

/**
 * Asks the camera's host to open the cue card screen. Marker event with no payload.
 */
public class CueCardRequestEvent extends BaseEvent {
}
