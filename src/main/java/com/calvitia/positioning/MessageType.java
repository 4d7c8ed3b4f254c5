package com.calvitia.positioning;

/**
 * Kinds of progress messages sent through {@link CoreApi.CoreInitCallback#onMessage} while the SDK
 * starts.
 */
public enum MessageType {
    /**
     * The licence is being read or validated with the server.
     */
    CHECK_LICENCE,
    /**
     * The property list, property data or building data is being downloaded.
     */
    PREPARE_PROPERTY_LIST
}
