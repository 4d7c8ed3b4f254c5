// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.IntHashSet;

/** Properties coming within, or leaving, the engine's nearby radius. */
public interface NearbyLocationChangeCallback {
    void addNearbyProperties(IntHashSet propertyIds);

    void removeNearbyProperties(IntHashSet propertyIds);
}
