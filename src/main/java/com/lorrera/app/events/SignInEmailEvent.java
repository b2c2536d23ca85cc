package com.lorrera.app.events;

/**
 * Carries the email address entered on the sign-in email step; stored as given.
 */
public class SignInEmailEvent extends BaseEvent {
    private final String email;

    public SignInEmailEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
