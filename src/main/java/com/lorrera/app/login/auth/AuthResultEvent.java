package com.lorrera.app.login.auth;

import com.auth0.android.result.Credentials;
import com.lorrera.app.events.BaseEvent;

/**
 * Carries the credentials of a successful web sign-in, stored as given.
 */
public class AuthResultEvent extends BaseEvent {
    private final Credentials result;

    public AuthResultEvent(Credentials result) {
        this.result = result;
    }

    public Credentials getResult() {
        return result;
    }
}
