// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A building data package split into its items (see CalvitiaPositioningCpp.deserializeBuildingData). */
public class ParsedBuildingDataResponse {
    private final int buildingId;
    private final int version;
    private final ParsedBuildingDataItemVector dataItems;

    public ParsedBuildingDataResponse(int buildingId, int version, ParsedBuildingDataItemVector dataItems) {
        this.buildingId = buildingId;
        this.version = version;
        this.dataItems = dataItems;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getVersion() {
        return version;
    }

    public ParsedBuildingDataItemVector getDataItems() {
        return dataItems;
    }
}
