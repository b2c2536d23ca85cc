package com.lorrera.app.events;

/**
 * Posted when the camera opens, so in-app toasts get out of the way. Marker event with no payload.
 */
public class DismissToastsEvent extends BaseEvent {
}
