// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** How the engine gets the licence: the key from the licence file, then the server's verdict on it. */
public interface LicenceRetrievalCallback {
    /** The key from the licence file; "" or null when there is none. */
    String getLicenceFromFile();

    /** True only when the server confirmed the key. */
    boolean getLicenceFromServer(String key);
}
