package com.lorrera.app.events;

/**
 * Asks the camera screen to restart the camera. Marker event with no payload.
 */
public class CameraRestartEvent extends BaseEvent {
}
