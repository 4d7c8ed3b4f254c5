package com.calvitia.positioning.core.models.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * Stored versions of one property's or building's map data: the version of the whole set, and the
 * version of each data item keyed by its data type.
 */
public class MapDataVersions {
    private int version;
    private final Map<Integer, Integer> dataVersions = new HashMap<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The live map, so callers fill it in place.
     */
    public Map<Integer, Integer> getDataVersions() {
        return dataVersions;
    }
}
