package com.calvitia.positioning.core.map_download;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the building list files request: for each building, the files of its map data at the
 * given version. A default-built response has no buildings.
 */
public class BuildingListFilesResponse {
    public List<BuildingDataItem> buildingDataItems = new ArrayList<>();

    public BuildingListFilesResponse() {
    }

    public static class BuildingDataItem {
        public int buildingId;
        public int version;
        public int totalSizeKb;
        public List<DataItem> dataItems = new ArrayList<>();

        /**
         * One file: its id on the file server (also its file name in the data directory) and the
         * data type it holds.
         */
        public static class DataItem {
            public String filerId;
            public int itemDataType;
        }
    }
}
