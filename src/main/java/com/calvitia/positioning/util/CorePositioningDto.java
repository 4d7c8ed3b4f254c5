package com.calvitia.positioning.util;

import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMap;
import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.positioning.coreObjects.PropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the core's native objects into the SDK's Java ones.
 */
public class CorePositioningDto {

    private CorePositioningDto() {
    }

    /**
     * Every building of the property, in the order of its native building map. A null property
     * gives an empty list.
     */
    public static List<BuildingInfo> getAllBuildingsByProperty(MetadataRepository metadataRepository, PropertyInfo propertyInfo) {
        List<BuildingInfo> buildings = new ArrayList<>();
        if (propertyInfo == null) {
            return buildings;
        }

        BuildingInfoMap buildingInfoMap = propertyInfo.getBuildingInfoMap();
        if (buildingInfoMap == null) {
            return buildings;
        }

        BuildingInfoMapIterator iterator = buildingInfoMap.getIterator();
        while (iterator.hasNext()) {
            // next() moves onto the entry that getValue then reads.
            iterator.next();
            CppBuildingInfo cppBuildingInfo = iterator.getValue();
            if (cppBuildingInfo != null) {
                buildings.add(new BuildingInfo(metadataRepository, cppBuildingInfo));
            }
        }
        return buildings;
    }
}
