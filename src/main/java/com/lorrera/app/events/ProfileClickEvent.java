package com.lorrera.app.events;

/**
 * Posted when the profile button of the top toolbar is tapped. Marker event with no payload.
 */
public class ProfileClickEvent extends BaseEvent {
}
