package com.lorrera.app.video.info;

/**
 * Asks the thread info screen to open the add-people screen. Marker event with no payload.
 */
public class AddPeopleEvent extends com.lorrera.app.events.BaseEvent {
}
