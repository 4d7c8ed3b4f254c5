package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppFloorInfo;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A building: ids and floors from the engine; names, texts and icon from the CMS (each text falls
 * back to the engine's when the CMS has none).
 */
public class BuildingInfo {
    private final MetadataRepository metadataRepository;
    private final CppBuildingInfo cppBuildingInfo;

    public BuildingInfo(MetadataRepository metadataRepository, CppBuildingInfo cppBuildingInfo) {
        this.metadataRepository = metadataRepository;
        this.cppBuildingInfo = cppBuildingInfo;
    }

    public int getBuildingId() {
        return cppBuildingInfo.getBuildingId();
    }

    public int getPropertyId() {
        return cppBuildingInfo.getPropertyId();
    }

    private Cms.Building getCmsBuilding() {
        return metadataRepository != null ? metadataRepository.getBuilding(getPropertyId(), getBuildingId()) : null;
    }

    private static String orElse(String cmsText, String engineText) {
        return cmsText != null && !cmsText.isEmpty() ? cmsText : engineText;
    }

    public String getLongName() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? Cms.text(building.longName) : null, cppBuildingInfo.getLongName());
    }

    public String getShortName() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? Cms.text(building.shortName) : null, cppBuildingInfo.getShortName());
    }

    public String getDescription() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? Cms.text(building.description) : null, cppBuildingInfo.getDescription());
    }

    public String getFullAddress() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? building.fullAddress : null, cppBuildingInfo.getFullAddress());
    }

    public String getPhoneNumber() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? building.phoneNumber : null, cppBuildingInfo.getPhoneNumber());
    }

    public String getWebsite() {
        Cms.Building building = getCmsBuilding();
        return orElse(building != null ? building.website : null, cppBuildingInfo.getWebsite());
    }

    /**
     * Full URL of the building's icon; "" when it has none.
     */
    public String getIconUrl() {
        Cms.Building building = getCmsBuilding();
        return building != null ? Cms.imageUrl(building.iconImage) : "";
    }

    /**
     * Null when the building has no such floor.
     */
    public FloorInfo getFloorInfo(int floorId) {
        CppFloorInfo floorInfo = cppBuildingInfo.getFloorInfo(floorId);
        return floorInfo != null ? new FloorInfo(floorInfo) : null;
    }

    /**
     * The floors by floor id, in the order of the map data.
     */
    public Map<Integer, FloorInfo> getFloorInfos() {
        Map<Integer, FloorInfo> floors = new LinkedHashMap<>();
        for (CppFloorInfo floorInfo : cppBuildingInfo.getFloorInfos()) {
            floors.put(floorInfo.getFloorId(), new FloorInfo(floorInfo));
        }
        return floors;
    }

    /**
     * The floors, lowest first.
     */
    public List<FloorInfo> getOrderedFloorInfos() {
        List<FloorInfo> floors = new ArrayList<>(getFloorInfos().values());
        Collections.sort(floors);
        return floors;
    }

    /**
     * The floor shown first when the building is opened; null for a building without floors.
     */
    public FloorInfo getDefaultFloor() {
        return getFloorInfo(cppBuildingInfo.getDefaultFloorId());
    }
}
