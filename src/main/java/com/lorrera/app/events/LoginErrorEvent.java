package com.lorrera.app.events;

/**
 * A sign-in failure: the message to show and the HTTP status code behind it.
 */
public class LoginErrorEvent extends BaseEvent {
    private final String message;
    private final int code;

    public LoginErrorEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
