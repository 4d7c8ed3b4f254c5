package com.calvitia.map.models.interfaces;

/**
 * A map item that knows whether it has been set up on the map.
 */
public interface IsMapItemInitialized {

    boolean isInitialized();

    void setInitialized(boolean initialized);

    /**
     * Rebuilds the item so that it can be set up on the map again; it is then not initialised.
     */
    void reInitialize();
}
