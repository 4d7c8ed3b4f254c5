// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;

/** Positioning analytics packages, keyed by property id. */
public interface AnalyticsCallback {
    void sendAnalyticsPackage(int propertyId, ObjectDataMap packages);
}
