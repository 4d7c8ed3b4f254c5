// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** The engine asks the project to download map data; each call blocks until the files are stored. */
public interface NetworkCallback {
    boolean downloadPropertyList();

    boolean downloadPropertyData(int propertyId);

    boolean downloadBuildingData(int buildingId);

    boolean downloadBuildingCalibrationHexs(int buildingId);
}
