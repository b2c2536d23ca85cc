package com.lorrera.app.login.auth;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted when a password reset was requested. Marker event with no payload.
 */
public class PasswordResetEvent extends BaseEvent {
}
