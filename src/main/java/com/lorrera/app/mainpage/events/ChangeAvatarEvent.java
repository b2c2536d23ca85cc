package com.lorrera.app.mainpage.events;

import com.lorrera.app.events.BaseEvent;

/**
 * Asks the main page to let the user pick a new photo. Marker event with no payload.
 */
public class ChangeAvatarEvent extends BaseEvent {
}
