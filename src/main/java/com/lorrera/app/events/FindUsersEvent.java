package com.lorrera.app.events;

/**
 * Posted when the find-users row of a recipient list is tapped. Marker event with no payload.
 */
public class FindUsersEvent extends BaseEvent {
}
