/*
 * Keeps property records and their downloaded-data versions in one serialized table, using a
 * single shared instance whose fixed schema is passed to the base-class helpers for every query,
 * save and delete. Rows with type id -1000 hold each property's JSON, and rows with type id -2000
 * hold the version of its downloaded data. refreshProperties brings the -1000 rows in line with a
 * server property list. getDownloadStatus compares the stored version with the native map data
 * manager's maximum version. A static table of type-id groups is shared by all calls to
 * loadObjects.
 */
package com.calvitia.positioning.core.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.positioning.core.map_download.PropertyFilesResponse;
import com.calvitia.positioning.core.models.beans.PropertyVersions;
import com.calvitia.positioning.core.models.database.SerializedSchema;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.core.network.gets.PropertyList;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.util.HashMap;
import java.util.HashSet;

public class PropertyDataTable extends SerializedDataTable implements ICalvitiaTable {

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only way to obtain
     * a table.
     */
    private static PropertyDataTable instance;
    /**
     * Filled once by the static block below, then only read: key "0" maps to {200, 400, 500, 600}
     * and key "1" maps to {700, 1050, 1100}. It is handed to loadObjects in getObjectCount.
     */
    private static final HashMap<String,HashSet<Integer>> typeIdsByKey = new HashMap<>();
    /**
     * Set in the constructor, so every interface method below can dereference it without a null
     * check.
     */
    private SerializedSchema schema;

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    public static synchronized PropertyDataTable getInstance() {
        if (instance == null) {
            instance = new PropertyDataTable();
        }
        return instance;
    }

    static
    {
        HashSet<Integer> hs1 = new HashSet<>();
        hs1.add(200);
        hs1.add(400);
        hs1.add(500);
        hs1.add(600);
        HashSet<Integer> hs2 = new HashSet<>();
        hs2.add(700);
        hs2.add(1050);
        hs2.add(1100);
        typeIdsByKey.put("0", hs1);
        typeIdsByKey.put("1", hs2);
    }

    // -------------------------------------------------------------------------
    // Interface Implementations (ICalvitiaTable)

    @Override
    public void cleanLocalFiles() {
        DatabaseFileManager.cleanDir(schema.getDirName());
    }

    @Override
    public String getCreateTableIndexSql() {
        return schema.getCreateTableIndexSql();
    }

    @Override
    public String getCreateTableSql() {
        return schema.getCreateTableSql();
    }

    @Override
    public String getDeleteTableSql() {
        return schema.getDeleteTableSql();
    }

    @Override
    public void setDirName(String rootDirPath) {
        schema.setDirName(rootDirPath);
    }

    // -------------------------------------------------------------------------
    // Private Methods

    private PropertyDataTable() {
        schema = new SerializedSchema("PropertyData", "PropertyDataType", "PropertyId");
    }

    // -------------------------------------------------------------------------
    // Get Methods

    public DownloadStatus getDownloadStatus(int propertyId) {
        // A result of zero or below, including the -1 written by deletePropertyData, means no data
        // is stored and gives status 1.
        int propertyDataVersion = getVersion(schema, -2000, propertyId);
        if (propertyDataVersion <= 0) {
            return new DownloadStatus((short) 1);
        }
        // Stays -1 when the native manager has no info, so any positive stored version then counts
        // as current. For example, stored 5 with no info gives 3, and stored 5 with a maximum of 7
        // gives 4.
        int maxVersion = -1;
        CppPropertyInfo propertyInfo = MapDataManager.getInstance().getPropertyInfo(propertyId);
        if (propertyInfo != null) {
            maxVersion = propertyInfo.getPropertyDataMaxVersion();
        }
        return new DownloadStatus(propertyDataVersion >= maxVersion
                ? (short) 3
                : (short) 4);
    }

    // -------------------------------------------------------------------------
    // Common Methods (see base class)

    public ByteArray getObjectData(int propertyId, int dataType) {

        return getObjectData(schema, dataType, propertyId);
    }

    final void loadJsonStrings(StringVector result) {
        SerializedSchema schema = this.schema;
        // Cleared first, so the vector holds only this call's rows even if the query fails and the
        // error is reported.
        result.clear();
        String[] columns = {schema.getColumnPkValue(), schema.getColumnJsonData()};
        String selection = " " + schema.getColumnDataType() + "= ? ";
        // Selects only property JSON rows (type -1000), not data or version rows.
        String[] selectionArgs = {"-1000"};
        try {
            Cursor cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection, selectionArgs, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int propertyId = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnPkValue()));
                    // Rows with a property id of zero or below are skipped.
                    if (propertyId > 0) {
                        try {
                            String json = cursor.getString(cursor.getColumnIndexOrThrow(schema.getColumnJsonData()));
                            if (json != null) {
                                result.add(json);
                            }
                        } catch (Exception e) {
                            // Skip rows whose JSON data cannot be read
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }
    }

    final String getPropertyJson(int propertyId) {
        return getJsonData(propertyId, schema);
    }

    final int getObjectCount(int propertyId, ObjectDataMap items) {
        return loadObjects(items, schema, typeIdsByKey, propertyId);
    }

    public PropertyVersions getVersions(int propertyId) {
        // Set propertyId manually
        PropertyVersions result = (PropertyVersions)getVersions(schema, propertyId, new PropertyVersions());
        // The base helper fills the version fields but not the id, so the id is set here before
        // returning.
        result.setPropertyId(propertyId);
        return result;
    }

    public void delete(int versionTypeId, int propertyId) {
        delete(schema, versionTypeId, propertyId);
    }

    // Delete PropertyData and also Version (type id -2000)
    public void deletePropertyData(int propertyId) {
        deleteByPkValue(schema, propertyId);
        // Writes -1 as the -2000 version, so isPropertyDataDownloaded returns false and
        // getDownloadStatus returns 1 afterwards.
        saveMapVersion(schema, -2000, propertyId, -1);
    }

    public boolean insertOrUpdate(PropertyFilesResponse response) {
        return insertPropertyFiles(schema, response);
    }

    public void insertOrUpdateJson(int dataType, int objectId, int propertyId, String json) {
        saveJson(schema, dataType, objectId, propertyId, json);
    }

    public void insertOrUpdate(int dataType, int objectId, int propertyId, byte[] data) {
        saveBytes(schema, dataType, objectId, propertyId, data);
    }

    // -------------------------------------------------------------------------
    // Helper Methods (Custom Implementation)

    /**
     * Delete all properties not in the property map, then insert or update
     * those that are in the map.
     */
    public void refreshProperties(PropertyList.Response response) {
        try {
            // Pass one removes the -1000 row of every stored id that is missing from the server
            // map. Pass two writes the server entries.
            Iterable<Integer> ids = getStoredPkValues(schema);
            for (int id : ids) {
                if (!response.propertyMap.containsKey(id)) {
                    delete(-1000, id);
                }
            }
            Gson gson = new Gson();

            // Null entries are skipped. Any exception ends the refresh and is reported, which can
            // leave deletes done without the inserts.
            for(PropertyList.PropertyInfoResponse property : response.propertyMap.values()) {
                if (property != null) {
                    String json = gson.toJson(property);
                    // The property's own id goes in the object-id argument and 0 in the
                    // property-id argument.
                    insertOrUpdateJson(-1000, property.propertyId, 0, json);
                }
            }
        } catch (Exception e) {
            // Refresh failures are reported here
            ErrorHelper.getError(e);
        }
    }

    public boolean isPropertyDataDownloaded(int propertyId) {
        // True only for a positive version. Zero, a missing row, or the -1 left by
        // deletePropertyData all read as not downloaded.
        return getVersion(schema, -2000, propertyId) > 0;
    }

    // Retrieve Property Data version by Property Id
    public int getPropertyDataVersion(int propertyId) {
        // Returns the raw stored value, so callers must treat zero or below as meaning no data.
        return getVersion(schema, -2000, propertyId);
    }
}
