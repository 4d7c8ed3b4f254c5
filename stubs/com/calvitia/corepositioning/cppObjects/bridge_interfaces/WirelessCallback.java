// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.StringVector;

/** Radios the engine asks the app to run (data comes back through CalvitiaPositioningCpp.add*). */
public interface WirelessCallback {
    void startListeningGpsCellular();

    void stopListeningGpsCellular();

    void startListeningWifi();

    void stopListeningWifi();

    void startListeningWifiConnectivity();

    void stopListeningWifiConnectivity();

    void startListeningBle();

    /** Only devices with these uuids are of interest. */
    void startListeningBle(StringVector uuids);

    void stopListeningBle();
}
