package com.calvitia.ui.models.beans.buildings.BuildingRegions;

/**
 * A simple wrapper class for regionId and regionName pair
 */
public class RegionIdNamePair {
    /**
     * Both values are fixed at construction; name is not checked for null.
     */
    private final int id;
    private final String name;

    public RegionIdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
