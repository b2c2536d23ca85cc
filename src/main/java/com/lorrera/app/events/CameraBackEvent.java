package com.lorrera.app.events;

/**
 * Posted when the camera's back button is pressed. Marker event with no payload.
 */
public class CameraBackEvent extends BaseEvent {
}
