/*
 * Answers the native core's database callbacks by forwarding each request to the PropertyDataTable
 * or BuildingDataTable singleton, which fill the native containers passed in.
 */
package com.calvitia.positioning.core.database;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.DatabaseCallback;
import com.calvitia.corepositioning.cppObjects.swig.BuildingDataType;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.positioning.CalvitiaPrivateApi;

public class CalvitiaDatabase implements DatabaseCallback
{
    public CalvitiaDatabase(CalvitiaPrivateApi api)
    {

    }

    @Override
    public void populatePropertyInfoJsonList(StringVector result)
    {
        PropertyDataTable.getInstance().loadJsonStrings(result);
    }

    @Override
    public String getPropertyInfoJson(int propertyId)
    {
        return PropertyDataTable.getInstance().getPropertyJson(propertyId);
    }


    @Override
    public int getPropertyData(int propertyId, ObjectDataMap result)
    {
        // Returns getObjectCount's value after it fills result for the property.
        return PropertyDataTable.getInstance().getObjectCount(propertyId, result);
    }

    @Override
    public int getBuildingData(int buildingId, BuildingDataType buildingDataType, ObjectDataMap result)
    {
        // Returns readBuildingData's result, which loads the building's rows into result through
        // every data type group.
        return BuildingDataTable.getInstance().readBuildingData(buildingId, result);
    }

}
