package com.lorrera.app.api;

/**
 * Checked failure of a call to the backend, or of preparing one.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
