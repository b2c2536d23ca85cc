package com.lorrera.app.events;

/**
 * Carries the password entered on the sign-in password step; stored as given.
 */
public class PasswordSubmitEvent extends BaseEvent {
    private final String password;

    public PasswordSubmitEvent(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
