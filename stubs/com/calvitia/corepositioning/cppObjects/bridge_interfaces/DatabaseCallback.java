// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.BuildingDataType;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;

/** The engine reads the project's stored map data through this. */
public interface DatabaseCallback {
    /** Fills result with one property-info JSON per stored property. */
    void populatePropertyInfoJsonList(StringVector result);

    /** One stored property-info JSON, or null. */
    String getPropertyInfoJson(int propertyId);

    /** Fills result with data type -> uncompressed bytes; returns the stored version or -1. */
    int getPropertyData(int propertyId, ObjectDataMap result);

    /** Fills result with data type -> uncompressed bytes; returns the stored version or -1. */
    int getBuildingData(int buildingId, BuildingDataType buildingDataType, ObjectDataMap result);
}
