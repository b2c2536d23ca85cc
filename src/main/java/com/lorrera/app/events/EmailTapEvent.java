package com.lorrera.app.events;

/**
 * Carries the email address the user tapped to continue with; stored as given.
 */
public class EmailTapEvent extends BaseEvent {
    private final String email;

    public EmailTapEvent(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
