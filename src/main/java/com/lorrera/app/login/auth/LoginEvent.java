package com.lorrera.app.login.auth;

import com.lorrera.app.events.BaseEvent;

/**
 * Takes the main page back to its first page. Marker event with no payload.
 */
public class LoginEvent extends BaseEvent {
}
