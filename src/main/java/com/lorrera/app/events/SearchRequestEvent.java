package com.lorrera.app.events;

/**
 * Posted when the search button of the top toolbar is tapped. Marker event with no payload.
 */
public class SearchRequestEvent extends BaseEvent {
}
