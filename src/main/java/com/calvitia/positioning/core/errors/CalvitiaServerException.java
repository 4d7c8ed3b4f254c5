package com.calvitia.positioning.core.errors;

/**
 * A server answered with an unexpected HTTP status.
 */
public class CalvitiaServerException extends Exception {
    public CalvitiaServerException(String message) {
        super(message);
    }
}
