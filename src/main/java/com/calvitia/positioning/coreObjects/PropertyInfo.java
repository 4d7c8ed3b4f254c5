package com.calvitia.positioning.coreObjects;

import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMap;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A property (campus): ids, buildings and bounds from the engine; names and logo from the CMS
 * (the engine's names when the CMS has none).
 */
public class PropertyInfo {
    private final MetadataRepository metadataRepository;
    private final CppPropertyInfo cppPropertyInfo;

    public PropertyInfo(MetadataRepository metadataRepository, CppPropertyInfo cppPropertyInfo) {
        this.metadataRepository = metadataRepository;
        this.cppPropertyInfo = cppPropertyInfo;
    }

    public int getPropertyId() {
        return cppPropertyInfo.getPropertyId();
    }

    private Cms.Property getCmsProperty() {
        return metadataRepository != null ? metadataRepository.getProperty(getPropertyId()) : null;
    }

    public String getLongName() {
        Cms.Property property = getCmsProperty();
        String name = property != null ? Cms.text(property.longName) : "";
        return !name.isEmpty() ? name : cppPropertyInfo.getLongName();
    }

    public String getShortName() {
        Cms.Property property = getCmsProperty();
        String name = property != null ? Cms.text(property.shortName) : "";
        return !name.isEmpty() ? name : cppPropertyInfo.getShortName();
    }

    /**
     * Full URL of the property's logo; "" when it has none.
     */
    public String getLogoImageUrl() {
        Cms.Property property = getCmsProperty();
        return property != null ? Cms.imageUrl(property.logoImage) : "";
    }

    /**
     * The engine's buildings of the property, by building id.
     */
    public BuildingInfoMap getBuildingInfoMap() {
        return cppPropertyInfo.getBuildingInfoMap();
    }

    /**
     * The buildings by building id, in building id order.
     */
    public Map<Integer, BuildingInfo> getBuildingInfos() {
        Map<Integer, BuildingInfo> buildings = new LinkedHashMap<>();
        for (Map.Entry<Integer, CppBuildingInfo> entry : cppPropertyInfo.getBuildingInfoMap().entrySet()) {
            buildings.put(entry.getKey(), new BuildingInfo(metadataRepository, entry.getValue()));
        }
        return buildings;
    }

    /**
     * Empty for a null id or a building of another property.
     */
    public Optional<BuildingInfo> getBuildingInfoOptional(Integer buildingId) {
        CppBuildingInfo cppBuildingInfo = buildingId != null ? cppPropertyInfo.getBuildingInfo(buildingId) : null;
        return Optional.ofNullable(cppBuildingInfo).map(info -> new BuildingInfo(metadataRepository, info));
    }

    public int getDefaultBuildingId() {
        return cppPropertyInfo.getDefaultBuildingId();
    }

    public Mercator getCentroid() {
        return cppPropertyInfo.getCentroid();
    }

    public Mercator getSouthWestMostPoint() {
        return cppPropertyInfo.getSouthWestMostPoint();
    }

    public Mercator getNorthEastMostPoint() {
        return cppPropertyInfo.getNorthEastMostPoint();
    }
}
