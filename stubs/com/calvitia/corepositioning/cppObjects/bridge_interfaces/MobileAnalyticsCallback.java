// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;

/** App usage (screen, search, map, marketing) packages, keyed by property id. */
public interface MobileAnalyticsCallback {
    void sendMobileAnalyticsPackage(int propertyId, ObjectDataMap packages);
}
