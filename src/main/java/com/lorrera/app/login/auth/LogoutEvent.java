package com.lorrera.app.login.auth;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted when the user backs out of creating an account. Marker event with no payload.
 */
public class LogoutEvent extends BaseEvent {
}
