/*
 * Stores and reads a building's map data as serialized rows keyed by data type and building id.
 * All SQL and file work goes to SerializedDataTable through the one SerializedSchema built in the
 * private constructor. A static map sorts the data type codes into eight string-keyed groups,
 * which readBuildingData hands to loadObjects when the native side asks for a building's data.
 * Writes arrive as parsed native responses or as downloaded file items. The building's overall
 * version is its own row under the pseudo type BUILDING_DATA_VERSION, and the download checks
 * compare that row with the maximum version MapDataManager reports.
 */
package com.calvitia.positioning.core.database;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.ParsedBuildingDataItem;
import com.calvitia.corepositioning.cppObjects.swig.ParsedBuildingDataResponse;
import com.calvitia.positioning.core.map_download.BuildingListFilesResponse;
import com.calvitia.positioning.core.models.beans.BuildingVersions;
import com.calvitia.positioning.core.models.database.SerializedSchema;
import com.calvitia.positioning.core.models.internal.DownloadStatus;

import java.util.HashMap;
import java.util.HashSet;

public class BuildingDataTable
        extends SerializedDataTable
        implements ICalvitiaTable
{
    private static BuildingDataTable instance;
    /**
     * Group key ("0" to "7") to the data type codes in that group, filled in the static block and
     * passed whole by readBuildingData. Each code in BuildingDataType except BUILDING_DATA_VERSION
     * sits in exactly one group.
     */
    private static final HashMap<String, HashSet<Integer>> dataTypeGroups = new HashMap<>();
    private SerializedSchema schema;

    public static class BuildingDataType
    {
        /**
         * Pseudo type under which the building's overall version is saved and read. Unlike the
         * codes below it is public, and it belongs to no group.
         */
        public static final int BUILDING_DATA_VERSION =                 -2000;

        static final int BUILDING_IMAGE =                               50;
        static final int DBDATA_SENSOR_CONFIG_BUILDING_DATA =           200;
        static final int BUILDING_WAYPOINTS =                           301;
        static final int COMPACT_BUILDING_DATA =                        600;
        static final int BUILDING_NAVIGATION_DATA =                     800;
        static final int BUILDING_INDOOR_DATA =                         900;
        static final int _30FB_WORLD_INDOOR_DATA =                      1203;
        static final int PROXIMITY_GRAPH_DATA =                         1301;
        static final int MESHLABS_CHINA_WIFI =                          1400;
        static final int AUTO_BETTER_ACE_FENCES_AND_APS =               1500;
        static final int MESHLABS_CHINA_WIFI_50 =                       1600;
        static final int MESHLABS_CHINA_WIFI_100 =                      1700;
        static final int BUILDING_CALIB_AREA_DATA =                     1800;
        static final int BUILDING_ONSITE_VERSIONS =                     1900;
        static final int PROXIMITY_POI_DATA =                           2500;
    }


    /**
     * Built once when the class loads. A new data type must be added to one of these sets, or it
     * is absent from the map readBuildingData passes to loadObjects.
     */
    static
    {
        HashSet<Integer> dataTypeGroup;

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.BUILDING_NAVIGATION_DATA);
        dataTypeGroup.add(BuildingDataType.BUILDING_INDOOR_DATA);
        dataTypeGroups.put("0", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.MESHLABS_CHINA_WIFI);
        dataTypeGroup.add(BuildingDataType.MESHLABS_CHINA_WIFI_50);
        dataTypeGroup.add(BuildingDataType.MESHLABS_CHINA_WIFI_100);
        dataTypeGroups.put("1", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.BUILDING_CALIB_AREA_DATA);
        dataTypeGroups.put("2", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.BUILDING_WAYPOINTS);
        dataTypeGroups.put("3", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.BUILDING_IMAGE);
        dataTypeGroup.add(BuildingDataType.DBDATA_SENSOR_CONFIG_BUILDING_DATA);
        dataTypeGroup.add(BuildingDataType.COMPACT_BUILDING_DATA);
        dataTypeGroups.put("4", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.PROXIMITY_GRAPH_DATA);
        dataTypeGroup.add(BuildingDataType.AUTO_BETTER_ACE_FENCES_AND_APS);
        dataTypeGroups.put("5", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.BUILDING_ONSITE_VERSIONS);
        dataTypeGroups.put("6", dataTypeGroup);

        dataTypeGroup = new HashSet<>();
        dataTypeGroup.add(BuildingDataType.PROXIMITY_POI_DATA);
        dataTypeGroup.add(BuildingDataType._30FB_WORLD_INDOOR_DATA);
        dataTypeGroups.put("7", dataTypeGroup);
    }

    //  singleton
    public static synchronized BuildingDataTable getInstance()
    {
        if (instance == null)
        {
            instance = new BuildingDataTable();
        }

        return instance;
    }

    private BuildingDataTable()
    {
        String tableName = "BuildingData";
        String columnName = "BuildingDataType";
        String referenceId = "BuildingId";

        // Table BuildingData with BuildingDataType as the type column and BuildingId as the
        // reference column. Every method below passes this schema to the superclass.
        schema = new SerializedSchema(tableName, columnName, referenceId);
    }


    //  ICalvitiaTable interface implementation - ############

    @Override
    public String getCreateTableSql()
    {
        return schema.getCreateTableSql();
    }

    @Override
    public String getCreateTableIndexSql()
    {
        return schema.getCreateTableIndexSql();
    }

    @Override
    public String getDeleteTableSql()
    {
        return schema.getDeleteTableSql();
    }

    @Override
    public void setDirName(String dirName)
    {
        schema.setDirName(dirName);
    }

    @Override
    public void cleanLocalFiles()
    {
        // Empties and recreates the directory given by the last setDirName call; DbHelper runs
        // this in onUpgrade after dropping the table.
        String dirName = schema.getDirName();
        DatabaseFileManager.cleanDir(dirName);
    }


    //  ICalvitiaTable interface implementation - END


    //  DownloadStatus info
    public DownloadStatus getDownloadStatus(int buildingId)
    {
        int buildingDataVersion = getVersion(BuildingDataType.BUILDING_DATA_VERSION, buildingId);

        //  nothing downloaded yet
        if (buildingDataVersion <= DbHelper.NO_ROWS_FOUND)
        {
            return new DownloadStatus((short) 1);
        }

        CppBuildingInfo buildingInfo = MapDataManager.getInstance().getBuildingInfo(buildingId);
        // With no building info, maxVersion falls back to -1. Any stored version above 0 is not
        // below it, so the result is status 3.
        int maxVersion = (buildingInfo != null) ? buildingInfo.getBuildingDataMaxVersion() : DbHelper.UNSET_SIZE;
        boolean outdated = (buildingDataVersion < maxVersion);

        // Example: stored 5 against a reported max of 7 is outdated and gives status 4; stored 7
        // against max 7 gives status 3.
        if (outdated)
        {
            return new DownloadStatus((short) 4);
        }
        else
        {
            return new DownloadStatus((short) 3);
        }
    }

    public boolean isBuildingDataDownloaded(int buildingId)
    {
        // Same threshold as the first check in getDownloadStatus, so the -1 that
        // deleteBuildingData writes counts as not downloaded.
        return (getVersion(BuildingDataType.BUILDING_DATA_VERSION, buildingId) > DbHelper.NO_ROWS_FOUND);
    }

    //  data from DB - ###################

    public ByteArray getObjectData(int objectType, int objectId)
    {
        return getObjectData(schema, objectType, objectId);
    }

    public int getBuildingDataVersion(int buildingId)
    {
        return getVersion(BuildingDataType.BUILDING_DATA_VERSION, buildingId);
    }

    public int getVersion(int dataType, int track)
    {
        return getVersion(schema, dataType, track);
    }

    final int readBuildingData(int buildingId, ObjectDataMap dest)
    {
        // Called by CalvitiaDatabase.getBuildingData for the native side. It fills dest from the
        // building's rows using every group and returns loadObjects' result unchanged.
        return loadObjects(dest, schema, dataTypeGroups, buildingId);
    }

    //  data from DB - END



    public BuildingVersions getVersions(int buildingId)
    {
        //  get stored versions
        BuildingVersions bVersions = (BuildingVersions) getVersions(schema, buildingId, new BuildingVersions());
        // The result is cast back to BuildingVersions, the type of the object passed in. The id is
        // set after the superclass call.
        bVersions.setBuildingId(buildingId);

        return bVersions;
    }

    //  data to DB - ####################

    public void deleteBuildingData(int buildingId)
    {
        deleteByPkValue(schema, buildingId);
        // Saves UNSET_SIZE (-1) as the building version, which getDownloadStatus reads as status 1
        // because -1 <= NO_ROWS_FOUND (0).
        saveMapVersion(schema, BuildingDataType.BUILDING_DATA_VERSION, buildingId, DbHelper.UNSET_SIZE);
    }

    public void delete(int objectType, int objectId)
    {
        delete(schema, objectType, objectId);
    }

    public boolean insertOrUpdate(BuildingListFilesResponse.BuildingDataItem dataItem)
    {
        return insertBuildingFiles(schema, dataItem);
    }

    public void insertOrUpdate(int objectType, int objectId, int dataVersion, byte[] data)
    {
        saveBytes(schema, objectType, objectId, dataVersion, data);
    }

    public boolean insertOrUpdateBuildingData(ParsedBuildingDataResponse response)
    {
        return insertOrUpdateBuildingData(response, true);
    }

    public boolean insertOrUpdateBuildingData(ParsedBuildingDataResponse response, boolean updateBuildingVersion)
    {
        //  initializations
        int buildingId = (response != null) ? response.getBuildingId() : DbHelper.UNSET_SIZE;

        // A null response maps to UNSET_SIZE (-1) and returns false here, so response is non-null
        // past this check. Any negative id also writes nothing.
        if (buildingId < 0)
        {
            return false;
        }

        try
        {
            //  actual store data
            int dataType;
            int size = response.getDataItems().size();

            for (int i = 0; i < size; i++)
            {
                // Each item is saved under its own building id and data version, not the
                // response's. Its native compressed char vector is first narrowed to bytes.
                ParsedBuildingDataItem dataItem = response.getDataItems().get(i);
                dataType = dataItem.getDataType();
                byte[] byteData = DbHelper.CharVectorToByteArray(dataItem.getCompressedData().getCharArray());
                insertOrUpdate(dataType, dataItem.getBuildingId(), dataItem.getDataVersion(), byteData);
            }

            //  update version
            if (updateBuildingVersion)
            {
                // Runs only after every item is saved, so an exception mid-loop leaves the
                // building version unchanged. This method does not undo items already written.
                saveMapVersion(schema, BuildingDataType.BUILDING_DATA_VERSION, buildingId, response.getVersion());
            }
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    //  data to DB - END
}
