package com.lorrera.app.video.info;

/**
 * Posted when the notifications row of the thread info screen is tapped. Marker event with no
 * payload.
 */
public class NotificationsClickedEvent extends com.lorrera.app.events.BaseEvent {
}
