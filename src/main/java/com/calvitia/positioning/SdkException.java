package com.calvitia.positioning;

/**
 * Raised inside the SDK when it is used in a state it cannot handle, for example without a native
 * core instance.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
