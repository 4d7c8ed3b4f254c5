package com.calvitia.positioning.core.map_download;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the property files request: the files of one property's map data at the given version.
 * A default-built response has no items.
 */
public class PropertyFilesResponse {
    public List<DataItem> dataItems = new ArrayList<>();
    public int version;
    public int mapDataId;

    public PropertyFilesResponse() {
    }

    /**
     * One file: its id on the file server (also its file name in the data directory), the data
     * type it holds, and its size.
     */
    public static class DataItem {
        public String dataId;
        public int itemDataType;
        public int totalDownloadSize;
    }
}
