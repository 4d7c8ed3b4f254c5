// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One item of a parsed building data package; its data is gzip-compressed, ready to store. */
public class ParsedBuildingDataItem {
    private final int dataType;
    private final int buildingId;
    private final int dataVersion;
    private final ByteArray compressedData;

    public ParsedBuildingDataItem(int dataType, int buildingId, int dataVersion, ByteArray compressedData) {
        this.dataType = dataType;
        this.buildingId = buildingId;
        this.dataVersion = dataVersion;
        this.compressedData = compressedData;
    }

    public int getDataType() {
        return dataType;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public ByteArray getCompressedData() {
        return compressedData;
    }
}
