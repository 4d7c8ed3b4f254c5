package com.calvitia.positioning;

/**
 * Start-up callback of the full SDK (core, map and map UI). The core and the map report their own
 * stage first; onSuccess or onFailure ends the start.
 */
public interface CalvitiaInitCallback {
    /**
     * The positioning core is initialized and its API can be used.
     */
    void onCoreInitialized();

    /**
     * The map is initialized.
     */
    void onMapInitialized();

    /**
     * A progress message to show to the user while starting.
     */
    void onMessage(MessageType messageType, String message);

    /**
     * The whole SDK is ready.
     */
    void onSuccess();

    /**
     * The start failed.
     */
    void onFailure(SdkError error);
}
