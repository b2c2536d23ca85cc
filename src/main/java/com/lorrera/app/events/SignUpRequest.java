package com.lorrera.app.events;

/**
 * Carries what the create-account step collected: password, first name and last name, stored as
 * given.
 */
public class SignUpRequest extends BaseEvent {
    private final String password;
    private final String firstName;
    private final String lastName;

    public SignUpRequest(String password, String firstName, String lastName) {
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
