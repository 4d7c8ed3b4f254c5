/*
 * Stores and reads serialized map data in one SQLite table described by a SerializedSchema, where
 * each row is keyed by a data type and a pk value. A payload lives in the row's blob column, in a
 * file whose path the row holds, or as JSON text. Reads of byte payloads always pass them through
 * GZIP decompression. Every save method follows one upsert pattern: an exists check, then either
 * an insert that adds the two key columns or an update matched on them. The download inserts
 * record file rows and then write the per-pk version row only when every insert succeeded, and
 * loadObjects reads a pk's requested types into a native ObjectDataMap together with that version.
 */
package com.calvitia.positioning.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.positioning.core.map_download.BuildingListFilesResponse;
import com.calvitia.positioning.core.map_download.PropertyFilesResponse;
import com.calvitia.positioning.core.models.beans.MapDataVersions;
import com.calvitia.positioning.core.models.database.SerializedSchema;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.core.utils.helpers.TimeHelper;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

/*
 * Reserved data types: -1000 marks map meta-data rows, -2000 marks the map version row.
 * Storage types: 0 = compressed blob in the table, 1 = compressed file on disk, 2 = JSON text.
 */
public class SerializedDataTable {

    /**
     * Collects the pk values of all meta-data rows, so a caller can see which keys have stored
     * meta-data. Any query or column failure is passed to ErrorHelper, and the set gathered so far
     * is returned, which may be empty.
     */
    static HashSet<Integer> getStoredPkValues(SerializedSchema schema) {
        HashSet<Integer> storedPkValues = new HashSet();
        Cursor cursor = null;
        String[] columns = {schema.getColumnPkValue()};
        String selection = " " + schema.getColumnDataType() + "= ? ";
        // The reserved meta-data type is bound as a string argument like every other value, and
        // SQLite compares it with the integer column.
        String[] selectionArgs = {"-1000"};
        try {
            cursor = CalvitiaDb.getDb().query(
                    schema.getTableName(), columns, selection,
                    selectionArgs, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    storedPkValues.add(cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnPkValue())));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }

        return storedPkValues;
    }

    /**
     * Returns the stored file path of the single row matching both keys, or null when no row
     * matches or the column cannot be read. It is used by the download inserts to find a file that
     * a new path is about to replace.
     */
    private static String getFilePath(SerializedSchema schema, int dataType, int pkValue) {
        Cursor cursor;
        String[] columns = {schema.getColumnObjectFilePath()};
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};
        String limit = "1";

        cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection,
                selectionArgs, null, null, null, limit);
        String filePath = null;

        // The cursor is closed on both branches so the no-row case does not leave it open.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            try {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(schema.getColumnObjectFilePath()));
            } catch (Exception e) {
                // a missing path is reported as null
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }

        return filePath;
    }

    /**
     * Returns the decompressed payload of one row wrapped for native code, or null when the row is
     * absent, the file is missing, or decompression or column access throws. Any storage type
     * other than 0 is read through the file path column.
     */
    protected ByteArray getObjectData(SerializedSchema schema, int dataType, int pkValue) {
        String[] columns = {schema.getColumnObjectData(), schema.getColumnObjectStorageType(), schema.getColumnObjectFilePath()};
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};
        String limit = "1";
        byte[] compressedObjectData;
        Cursor cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection,
                selectionArgs, null, null, null, limit);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return null;
        }

        cursor.moveToFirst();

        try {
            // The storage type chooses the source: 0 reads the blob column directly, and anything
            // else loads the bytes from disk.
            int storageType = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnObjectStorageType()));
            if (storageType == 0) {
                // Despite the variable name, the bytes held here are already decompressed, and
                // they are what gets wrapped in the ByteArray below.
                compressedObjectData = Compression.GZIPDecompress(cursor.getBlob(cursor.getColumnIndexOrThrow(schema.getColumnObjectData())));
            } else {
                byte[] objectData = DatabaseFileManager.readFile(cursor.getString(cursor.getColumnIndexOrThrow(schema.getColumnObjectFilePath())));
                // DatabaseFileManager.readFile may yield null, for example for a file that was
                // never written. That case is turned into a null result instead of being passed to
                // decompression.
                if (objectData != null) {
                    compressedObjectData = Compression.GZIPDecompress(objectData);
                } else {
                    compressedObjectData = null;
                }
            }
        } catch (Exception e) {
            compressedObjectData = null;
        }
        // The cursor is closed only after the whole read attempt, whether it succeeded or was
        // caught.
        cursor.close();

        if (compressedObjectData != null) {
            return new ByteArray(compressedObjectData);
        } else {
            return null;
        }
    }

    /**
     * Returns the version column of the row matching both keys, or -1 when there is no such row or
     * the query throws. Callers can treat -1 as "nothing stored".
     */
    protected int getVersion(SerializedSchema schema, int dataType, int pkValue) {
        int version = -1;
        Cursor cursor = null;
        String[] columns = {schema.getColumnObjectVersion()};
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};
        String limit = "1";

        try {
            cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection,
                    selectionArgs, null, null, null, limit);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    version = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnObjectVersion()));
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }

        return version;
    }

    /**
     * Fills the given MapDataVersions from every row of one pk and returns that same object. The
     * version row sets the overall version, and each positive data type is put into the per-type
     * map. Meta-data rows and type 0 are skipped because they fail both tests.
     */
    static MapDataVersions getVersions(SerializedSchema schema, int pkValue, MapDataVersions mapDataVersions) {
        Cursor cursor = null;
        String[] columns = {schema.getColumnDataType(), schema.getColumnObjectVersion()};
        String selection = " " + schema.getColumnPkValue() + "= ? ";
        String[] selectionArgs = {String.valueOf(pkValue)};

        try {
            cursor = CalvitiaDb.getDb().query(
                    schema.getTableName(),
                    columns,
                    selection,
                    selectionArgs,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int dataType = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnDataType()));
                    int version = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnObjectVersion()));
                    if (dataType == -2000) {
                        mapDataVersions.setVersion(version);
                    } else if (dataType > 0) {
                        // Put overwrites entries, so a type already in the passed-in map takes the
                        // stored version. Types with no row keep whatever the caller placed there.
                        mapDataVersions.getDataVersions().put(dataType, version);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            ErrorHelper.getError(e);
        }

        return mapDataVersions;
    }

    /**
     * Reads the JSON text of a meta-data row. The dataType argument is matched against the pk
     * column, and the type column is fixed to the meta-data marker. A value written with
     * saveJson(schema, -1000, k, ...) is therefore read back with getJsonData(k, schema).
     */
    static String getJsonData(int dataType, SerializedSchema schema) {
        Cursor cursor = null;
        String jsonData = null;
        String[] columns = {schema.getColumnJsonData()};
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = {"-1000", String.valueOf(dataType)};
        String limit = "1";

        cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection,
                selectionArgs, null, null, null, limit);
        // A missing row returns null before moveToFirst, because moving a cursor with zero rows
        // would leave it on no row.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return null;
        }

        cursor.moveToFirst();

        try {
            jsonData = cursor.getString(cursor.getColumnIndexOrThrow(schema.getColumnJsonData()));
        } catch (Exception e) {
            // unreadable json is reported as null
        }

        cursor.close();

        return jsonData;
    }

    /**
     * Clears itemsMatrix, then runs one query per bucket of dataBucket, whose keys are never used.
     * It loads each listed type's decompressed payload into itemsMatrix under its data type. It
     * returns the version from the mapId's version row, or -1 when no query yields that row.
     */
    static int loadObjects(ObjectDataMap itemsMatrix, SerializedSchema schema, HashMap<String, HashSet<Integer>> dataBucket, int mapId) {
        int version = -1;
        // Clearing first means a failed or empty load leaves an empty map rather than data from an
        // earlier call.
        itemsMatrix.clear();
        Cursor cursor = null;
        String[] columns = {schema.getColumnDataType(), schema.getColumnObjectData(),
                schema.getColumnObjectVersion(), schema.getColumnObjectStorageType(), schema.getColumnObjectFilePath()};
        // These two bound arguments are shared by every bucket's query: the pk to load, and the
        // version-row type that is pulled in alongside the items.
        String[] selectionArgs = {String.valueOf(mapId), "-2000"};

        for (HashSet<Integer> itemList : dataBucket.values()) {
            StringBuilder arg = new StringBuilder();
            for (Integer item : itemList) arg.append(item).append(",");
            // The type list is joined from Integer values and dropping the last comma leaves
            // digits and commas only. For example, the bucket {3, 7} becomes "3,7". That is why it
            // can be placed in the SQL text while the pk and version type stay bound.
            String itemListString = arg.length() > 0 ? arg.subSequence(0, arg.length() - 1).toString() : "";
            // For mapId 12 and bucket {3, 7}, this matches pk 12 rows whose type is 3, 7 or the
            // version type. The version row therefore comes back once per bucket.
            String selection = " " + schema.getColumnPkValue() + "= ? AND (" + schema.getColumnDataType() + " in (" + itemListString + ") OR " + schema.getColumnDataType() + " = ? )";
            try {
                cursor = CalvitiaDb.getDb().query(
                        schema.getTableName(), columns, selection,
                        selectionArgs, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int dataType = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnDataType()));
                        // Only types from the current bucket are decoded, so the version row
                        // reaches the branch below and other rows are ignored.
                        if (itemList.contains(dataType)) {
                            try {
                                byte[] compressedObjectData = null;
                                int storageType = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnObjectStorageType()));
                                if (storageType == 0) {
                                    compressedObjectData = cursor.getBlob(cursor.getColumnIndexOrThrow(schema.getColumnObjectData()));
                                    // Both storage paths decompress, so stored bytes must be GZIP
                                    // data for an item to load. Otherwise the throw is caught
                                    // below and the item is skipped.
                                    compressedObjectData = Compression.GZIPDecompress(compressedObjectData);
                                } else {
                                    byte[] objectData = DatabaseFileManager.readFile(cursor.getString(cursor.getColumnIndexOrThrow(schema.getColumnObjectFilePath())));
                                    if (objectData != null)
                                        compressedObjectData = Compression.GZIPDecompress(objectData);
                                }
                                if (compressedObjectData != null) {
                                    ByteArray byteArray = new ByteArray(compressedObjectData);
                                    try {
                                        // ObjectDataMap.set replaces an existing key, so a type
                                        // listed in more than one bucket ends up holding the
                                        // payload from the last bucket read.
                                        itemsMatrix.set(dataType, byteArray);
                                    } catch (Exception e3) {
                                        // skip items that cannot be stored
                                    }
                                }
                            } catch (Exception e) {
                                // skip items that cannot be read
                            }
                        } else if (dataType == -2000) {
                            // The version is taken from the version row's version column. Every
                            // bucket reads the same row for one mapId, so repeated reads store the
                            // same value.
                            version = cursor.getInt(cursor.getColumnIndexOrThrow(schema.getColumnObjectVersion()));
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // skip buckets whose query fails
            }
        }

        return version;
    }

    /**
     * Deletes the single row keyed by this type and pk. Only the table row is removed: a payload
     * file named by its path column is not touched here.
     */
    protected void delete(SerializedSchema schema, int dataType, int pkValue) {
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};

        CalvitiaDb.getDb().delete(schema.getTableName(), selection, selectionArgs);
    }

    /**
     * Deletes every row of a pk whose data type is above 0. Meta-data rows and the version row
     * have negative types, so they survive, and stored file paths are not read or removed.
     */
    static void deleteByPkValue(SerializedSchema schema, int pkValue) {
        String selection = " " + schema.getColumnDataType() + "> ? and " + schema.getColumnPkValue() + "= ? ";
        String[] selectionArgs = {"0", String.valueOf(pkValue)};

        CalvitiaDb.getDb().delete(schema.getTableName(), selection, selectionArgs);
    }

    /**
     * Records one file-backed row per downloaded data item for response.mapDataId, with the path
     * built from the data directory and the item's dataId. It returns true only if the list was
     * non-empty and no insert failed. Only then is the version row updated to response.version.
     */
    final boolean insertPropertyFiles(SerializedSchema schema, PropertyFilesResponse response) {
        // An empty item list starts as failure, so a response without items never advances the
        // stored version.
        boolean success = !response.dataItems.isEmpty();
        for (PropertyFilesResponse.DataItem dataItem : response.dataItems) {
            ContentValues values = new ContentValues();
            String filePath = CalvitiaDb.getDataDir() + dataItem.dataId;
            values.put(schema.getColumnObjectVersion(), response.version);
            values.put(schema.getColumnObjectStorageType(), 1);
            values.put(schema.getColumnObjectDataSize(), dataItem.totalDownloadSize);
            values.put(schema.getColumnObjectFilePath(), filePath);
            // The blob column is set to an empty string because the payload lives in the file at
            // filePath.
            values.put(schema.getColumnObjectData(), "");
            values.put(schema.getColumnCreatedAt(), TimeHelper.getTimeDateFromTimeStamp(System.currentTimeMillis()));
            // The key columns are added only for an insert. An update matches the row by those
            // same keys in its where clause, so they need not be rewritten.
            if (!exists(schema, dataItem.itemDataType, response.mapDataId)) {
                values.put(schema.getColumnDataType(), dataItem.itemDataType);
                values.put(schema.getColumnPkValue(), response.mapDataId);
                long rowId = CalvitiaDb.getDb().insert(schema.getTableName(), null, values);
                if (rowId == -1) {
                    Logger.wtf("insertOrUpdate: Failed to insert data to " + schema.getTableName() + " for ItemDataType: " +
                            dataItem.itemDataType + " with mapDataId: " + response.mapDataId);
                    // A failed insert is logged and makes the whole call fail, but the remaining
                    // items are still processed.
                    success = false;
                }
            } else {
                try {
                    // When the row already exists with a different path, the old file is deleted
                    // before the row is pointed at the new one. A path equal to the new one is
                    // kept because it is the file the new row names.
                    String oldFilePath = getFilePath(schema, dataItem.itemDataType, response.mapDataId);
                    if (oldFilePath != null && !oldFilePath.isEmpty() && !oldFilePath.equals(filePath))
                        new File(oldFilePath).delete();
                } catch (Exception e) {
                    // a stale file that cannot be removed is left behind
                }
                String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
                String[] selectionArgs = {String.valueOf(dataItem.itemDataType), String.valueOf(response.mapDataId)};
                // The update result is not checked, so only inserts can turn success to false.
                CalvitiaDb.getDb().update(schema.getTableName(), values, selection, selectionArgs);
            }
        }
        if (success) {
            saveMapVersion(schema, -2000, response.mapDataId, response.version);
        }

        return success;
    }

    /**
     * Performs the same upsert as insertPropertyFiles for one building, keyed by
     * response.buildingId. Each item's file is named by its filerId, and the building-wide
     * totalSizeKb is stored as every row's data size.
     */
    final boolean insertBuildingFiles(SerializedSchema schema, BuildingListFilesResponse.BuildingDataItem response) {
        boolean success = !response.dataItems.isEmpty();
        for (BuildingListFilesResponse.BuildingDataItem.DataItem dataItem : response.dataItems) {
            ContentValues values = new ContentValues();
            String filePath = CalvitiaDb.getDataDir() + dataItem.filerId;
            values.put(schema.getColumnObjectVersion(), response.version);
            values.put(schema.getColumnObjectStorageType(), 1);
            values.put(schema.getColumnObjectDataSize(), response.totalSizeKb);
            values.put(schema.getColumnObjectFilePath(), filePath);
            values.put(schema.getColumnObjectData(), "");
            values.put(schema.getColumnCreatedAt(), TimeHelper.getTimeDateFromTimeStamp(System.currentTimeMillis()));
            // The exists check decides between insert and update for each item, so repeated
            // downloads of one building update rows instead of duplicating them.
            if (!exists(schema, dataItem.itemDataType, response.buildingId)) {
                values.put(schema.getColumnDataType(), dataItem.itemDataType);
                values.put(schema.getColumnPkValue(), response.buildingId);
                long rowId = CalvitiaDb.getDb().insert(schema.getTableName(), null, values);
                if (rowId == -1) {
                    Logger.wtf("insertOrUpdate: Failed to insert data to " + schema.getTableName() + " for ItemDataType: " +
                            dataItem.itemDataType + " with mapDataId: " + response.buildingId);
                    success = false;
                }
            } else {
                try {
                    // A stale file from an earlier download with a different filerId is removed.
                    // Failures here are swallowed so the row update below still runs.
                    String oldFilePath = getFilePath(schema, dataItem.itemDataType, response.buildingId);
                    if (oldFilePath != null && !oldFilePath.isEmpty() && !oldFilePath.equals(filePath))
                        new File(oldFilePath).delete();
                } catch (Exception e) {
                    // a stale file that cannot be removed is left behind
                }
                String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
                String[] selectionArgs = {String.valueOf(dataItem.itemDataType), String.valueOf(response.buildingId)};
                CalvitiaDb.getDb().update(schema.getTableName(), values, selection, selectionArgs);
            }
        }
        if (success) {
            // The version row is keyed by buildingId, so getVersions and loadObjects find it with
            // that id as pk.
            saveMapVersion(schema, -2000, response.buildingId, response.version);
        }

        return success;
    }

    /**
     * Upserts a JSON row with storage type 2, an empty file path, and a data size equal to the
     * text's byte count. A null jsonData throws before any database access.
     */
    static void saveJson(SerializedSchema schema, int dataType, int pkValue, int version, String jsonData) {
        ContentValues values = new ContentValues();
        values.put(schema.getColumnObjectVersion(), version);
        values.put(schema.getColumnObjectStorageType(), 2);
        values.put(schema.getColumnJsonData(), jsonData);
        // The size is the byte length under the platform default charset, which can exceed the
        // character count. For example, "é" counts as 2 bytes in UTF-8.
        values.put(schema.getColumnObjectDataSize(), jsonData.getBytes().length);
        values.put(schema.getColumnObjectFilePath(), "");
        values.put(schema.getColumnCreatedAt(), TimeHelper.getTimeDateFromTimeStamp(System.currentTimeMillis()));
        if (!SerializedDataTable.exists(schema, dataType, pkValue)) {
            values.put(schema.getColumnDataType(), dataType);
            values.put(schema.getColumnPkValue(), pkValue);
            long rowId = CalvitiaDb.getDb().insert(schema.getTableName(), null, values);
            if (rowId == -1) {
                Logger.wtf("Failed to insert data to " + schema.getTableName() + " for DataType: " +
                        dataType + " with pkValue: " + pkValue);
            }
        } else {
            String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
            String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};
            CalvitiaDb.getDb().update(schema.getTableName(), values, selection, selectionArgs);
        }
    }

    /**
     * Upserts a byte payload as given, without compressing it. The readers decompress, so callers
     * must pass GZIP data. Payloads of 80000 bytes or more go to a file, and smaller ones go to
     * the blob column.
     */
    static void saveBytes(SerializedSchema schema, int dataType, int pkValue, int version, byte[] data) {

        ContentValues values = new ContentValues();
        int storageType = 0;

        // large payloads go to a file instead of the table
        if (data.length >= 80000) {
            storageType = 1;
        }

        String filePath = null;
        if (storageType == 1) {
            // The file name joins pk, type and version. For pkValue 12, dataType 5 and version 3,
            // it is getDirName() + "12_5_3", so each version gets its own file.
            filePath = schema.getDirName() + pkValue + "_" + dataType + "_" + version;
        }

        values.put(schema.getColumnObjectVersion(), version);
        values.put(schema.getColumnObjectStorageType(), storageType);
        values.put(schema.getColumnObjectDataSize(), data.length);
        if (storageType == 1) {
            // The prefix "12_5" passed here is shared by every version's file for this type and
            // pk. The file is written before the row changes, so the row never names a file that
            // has not been written yet.
            DatabaseFileManager.writeToFileAndCleanOldVersionFiles(filePath, data, pkValue + "_" + dataType);
            values.put(schema.getColumnObjectFilePath(), filePath);
            // Clearing the blob on the file path, and the path on the blob path, keeps an update
            // from leaving a payload from the other storage type behind.
            values.put(schema.getColumnObjectData(), "");
        } else {
            values.put(schema.getColumnObjectFilePath(), "");
            values.put(schema.getColumnObjectData(), data);
        }
        values.put(schema.getColumnCreatedAt(), TimeHelper.getTimeDateFromTimeStamp(System.currentTimeMillis()));
        if (!SerializedDataTable.exists(schema, dataType, pkValue)) {
            values.put(schema.getColumnDataType(), dataType);
            values.put(schema.getColumnPkValue(), pkValue);
            long rowId = CalvitiaDb.getDb().insert(schema.getTableName(), null, values);
            if (rowId == -1) {
                Logger.wtf("insertOrUpdate: Failed to insert data to " + schema.getTableName() + " for DataType: " +
                        String.valueOf(dataType) + " with pkValue: " + String.valueOf(pkValue));
            }
        } else {
            String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
            String[] selectionArgs = {String.valueOf(dataType), String.valueOf(pkValue)};
            CalvitiaDb.getDb().update(schema.getTableName(), values, selection, selectionArgs);
        }
    }

    // Always writes the version row (data type -2000), whatever dataType is passed.
    static void saveMapVersion(SerializedSchema schema, int dataType, int pkValue, int version) {
        ContentValues values = new ContentValues();
        values.put(schema.getColumnObjectVersion(), version);
        values.put(schema.getColumnCreatedAt(), TimeHelper.getTimeDateFromTimeStamp(System.currentTimeMillis()));
        // Insert adds the key columns, while update matches the existing version row, so each pk
        // keeps at most one version row.
        if (!SerializedDataTable.exists(schema, -2000, pkValue)) {
            values.put(schema.getColumnDataType(), -2000);
            values.put(schema.getColumnPkValue(), pkValue);
            CalvitiaDb.getDb().insert(schema.getTableName(), null, values);
        } else {
            String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
            String[] selectionArgs = {"-2000", String.valueOf(pkValue)};
            CalvitiaDb.getDb().update(schema.getTableName(), values, selection, selectionArgs);
        }
    }

    /**
     * Reports whether any row matches both keys, and the try-with-resources block closes the
     * cursor. A query that throws counts as absent, so the save methods then attempt an insert.
     */
    private static boolean exists(SerializedSchema schema, int dataType, int pkValue) {
        String[] columns = new String[]{schema.getColumnObjectVersion()};
        String selection = " " + schema.getColumnDataType() + "=? and " + schema.getColumnPkValue() + "=? ";
        String[] selectionArgs = new String[]{String.valueOf(dataType), String.valueOf(pkValue)};
        String limit = "1";
        try (Cursor cursor = CalvitiaDb.getDb().query(schema.getTableName(), columns, selection,
                selectionArgs, null, null, null, limit)) {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // a failed lookup counts as not found
        }

        return false;
    }

}
