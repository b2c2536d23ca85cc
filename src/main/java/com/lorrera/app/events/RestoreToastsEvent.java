package com.lorrera.app.events;

/**
 * Posted when the camera closes, so in-app toasts may show again. Marker event with no payload.
 */
public class RestoreToastsEvent extends BaseEvent {
}
