// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;

/** Engine state packages, keyed by property id. */
public interface CppInternalStateCallback {
    void sendCppInternalStatePackage(int propertyId, ObjectDataMap packages);
}
