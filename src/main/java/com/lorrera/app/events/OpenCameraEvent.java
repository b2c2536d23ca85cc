package com.lorrera.app.events;

/**
 * Asks the thread screen to open its camera. Marker event with no payload.
 */
public class OpenCameraEvent extends BaseEvent {
}
