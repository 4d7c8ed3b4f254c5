package com.calvitia.positioning;

import com.calvitia.positioning.coreObjects.SearchEntity;

import java.util.Map;

/**
 * The searchable places of a building (or of a property's own data) by name key.
 */
public class BuildingSearchEntities {
    private final Map<String, SearchEntity> searchEntityMap;

    public BuildingSearchEntities(Map<String, SearchEntity> searchEntityMap) {
        this.searchEntityMap = searchEntityMap;
    }

    public Map<String, SearchEntity> getSearchEntityMap() {
        return searchEntityMap;
    }
}
