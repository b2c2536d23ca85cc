package com.lorrera.app.login.auth;

import com.lorrera.app.events.BaseEvent;

/**
 * Posted when web sign-in failed, so the sign-in screen shows its content again. Marker event with no payload.
 */
public class SignupEvent extends BaseEvent {
}
