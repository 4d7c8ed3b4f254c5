/*
 * Keeps a queue of outgoing payloads. Each row in the UnsentData SQLite table holds the target
 * URL, data type, property id and insertion time, while the gzip-compressed payload lives in a
 * separate file under the table's directory. insertData resolves the URL from the data type,
 * compresses and writes the file, then inserts the row and, for non-analytics types, a
 * connection-history entry. SyncManager drains the queue through the static read and delete
 * helpers, and the delete helpers remove each matching row's file before the row. setDirName must
 * run before inserts, since the directory is a static string shared by every instance.
 */
package com.calvitia.positioning.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvitia.corepositioning.cppObjects.swig.ByteArray;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.models.database.UnsentDataItem;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.positioning.core.utils.common.Params;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class UnsentDataTable implements ICalvitiaTable {
    /**
     * Static, so the static helpers and every instance use the same directory; it stays empty
     * until setDirName runs.
     */
    private static String dirName = "";
    private static UnsentDataTable instance;

    private ConnectionHistoryTable connectionHistoryTable;

    private String createTableSql;
    private String createIndexSql;
    private String deleteTableSql;

    /**
     * Each instance builds its own history-table helper; the SQL strings are fixed and are
     * returned through ICalvitiaTable for table creation and teardown.
     */
    public UnsentDataTable(CalvitiaPrivateApi calvitiaPrivateApi) {
        connectionHistoryTable = new ConnectionHistoryTable(calvitiaPrivateApi);

        createTableSql = "CREATE TABLE UnsentData (PropertyId INTEGER,Url TEXT,DataType INTEGER,ObjectFilePath TEXT,Timestamp INTEGER)";
        createIndexSql = "CREATE INDEX Idx_UnsentData ON UnsentData (PropertyId,Url,DataType,Timestamp)";
        deleteTableSql = "DROP TABLE IF EXISTS UnsentData";
    }

    @Override
    public String getCreateTableSql() {
        return createTableSql;
    }

    @Override
    public String getCreateTableIndexSql() {
        return createIndexSql;
    }

    @Override
    public String getDeleteTableSql() {
        return deleteTableSql;
    }

    @Override
    public void setDirName(String baseDirName) {
        // Ends with a separator so file names can be appended directly; mkdir creates only the
        // last level, so baseDirName must already exist.
        dirName = baseDirName + "/UnsentData/";

        File dir = new File(dirName);
        if (!dir.exists())
            dir.mkdir();
    }

    @Override
    public void cleanLocalFiles() {
        DatabaseFileManager.cleanDir(dirName);
    }

    /**
     * Any failure, including an unmapped type, is swallowed, so the caller can't tell whether the
     * row was queued.
     */
    public void insertData(int propertyId, @DataType.TypeDef int dataType, int dataModeType, ByteArray byteArray) {
        try {
            // First, get url based on data type, which is stored in unsent data item
            String tableUrl = null;
            // Each type maps to a fixed endpoint under one of two base URLs.
            switch (dataType) {
                case DataType.Analytics:
                    tableUrl = Params.analyticsUrl + "Analytics/PostAnalyticsPackage";
                    break;
                case DataType.CppInternalState:
                    tableUrl = Params.analyticsUrl + "Analytics/PostCppInternalStatePackage";
                    break;
                case DataType.MobileAnalytics:
                    tableUrl = Params.analyticsUrl + "MobileAnalytics/PostMobileAnalyticsPackage";
                    break;
                case DataType.DataCapture:
                    tableUrl = Params.calibrationUrl + "DataCapture/PostPackage";
                    break;
                case DataType.Calibration:
                    // Calibration is queued only in the by-path mode; any other mode leaves
                    // tableUrl null and the insert is abandoned below.
                    if (dataModeType == Common.CalibrationMode.BY_PATH.swigValue())
                        tableUrl = Params.calibrationUrl + "Calibration/PostByPathPackage";
                    break;
                case DataType.AnalyticsSession:
                    tableUrl = Params.analyticsUrl + "Analytics/PostAnalyticsSessionPackage";
                    break;
            }

            if (tableUrl == null)
                throw new Exception("Cannot get URL due to invalid data type");

            // The native char vector is converted to bytes and gzip-compressed once here; readers
            // get the compressed form unless they ask for it unzipped.
            byte[] byteArrayData = DbHelper.CharVectorToByteArray(byteArray.getCharArray());
            byte[] compressedArr = Compression.GZIPCompress(byteArrayData);

            // This millisecond timestamp is half of the key deleteUnsentData matches on, and it
            // also links the row to its history entry, which SyncManager updates by timestamp.
            long curTimestamp = System.currentTimeMillis();

            // Then insert the unsent data into the unsent data table
            ContentValues values = new ContentValues();
            values.put("PropertyId", propertyId);
            values.put("Url", tableUrl);
            values.put("DataType", dataType);
            values.put("Timestamp", curTimestamp);
            // The payload file is written before the row is inserted, with the type number and an
            // underscore passed as the name prefix, for example 200_ for DataCapture.
            String filePath = DatabaseFileManager.createUniqueFile(dirName, compressedArr, dataType + "_");
            values.put("ObjectFilePath", filePath);

            CalvitiaDb.getDb().insert("UnsentData", null, values);

            // History entries are created for DataCapture, Calibration and CppInternalState; the
            // three analytics types skip this step.
            if (dataType != DataType.Analytics && dataType != DataType.AnalyticsSession && dataType != DataType.MobileAnalytics) {
                connectionHistoryTable.insertHistory(propertyId, dataType, dataModeType, curTimestamp);
            }
        }
        catch (Exception ignore) { }
    }

    /**
     * The row is matched by type and timestamp, and only that row's file is removed.
     */
    static void deleteUnsentData(@DataType.TypeDef int dataType, long timestamp) {
        String whereClause = " DataType=? and Timestamp=? ";
        String[] whereArgs = { String.valueOf(dataType), String.valueOf(timestamp) };

        // File paths are read before the rows are deleted because the paths are stored only in
        // those rows. Rows sharing the same type and timestamp all lose both their files and their
        // rows.
        try (Cursor cursor = CalvitiaDb.getDb().query("UnsentData", new String[]{"ObjectFilePath"}, whereClause, whereArgs, null, null, null)) {
            while (cursor.moveToNext())
                new File(cursor.getString(0)).delete();
        }
        CalvitiaDb.getDb().delete("UnsentData", whereClause, whereArgs);
    }

    /**
     * Delete all unsentData based on propertyId and datatype
     */
    public void deleteAllData(int propertyId, @DataType.TypeDef int dataType) {
        String whereClause = " DataType=? and PropertyId=? ";
        String[] whereArgs = { String.valueOf(dataType), String.valueOf(propertyId) };

        // Follows the same read-paths-then-delete order as deleteUnsentData, applied to every row
        // of one property and type.
        try (Cursor cursor = CalvitiaDb.getDb().query("UnsentData", new String[]{"ObjectFilePath"}, whereClause, whereArgs, null, null, null)) {
            while (cursor.moveToNext())
                new File(cursor.getString(0)).delete();
        }
        CalvitiaDb.getDb().delete("UnsentData", whereClause, whereArgs);
    }

    public static class DataType {
        public static final int Analytics = 100;
        public static final int DataCapture = 200;
        public static final int Calibration = 300;
        public static final int CppInternalState = 400;
        public static final int MobileAnalytics = 500;
        public static final int AnalyticsSession = 600;

        /**
         * AnalyticsSession is not included, so SyncManager's collection-mode checks do not apply
         * to it.
         */
        public static boolean isAnalytics(int dataType) {
            return dataType == Analytics || dataType == MobileAnalytics;
        }

        public static boolean updateHistory(@UnsentDataTable.DataType.TypeDef int dataType) {
            return dataType == Calibration || dataType == DataCapture;
        }

        /**
         * Source-only marker for int type parameters; it is dropped at compile time and enforces
         * nothing at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface TypeDef{}
    }

    static List<UnsentDataItem> getAllUnsentDataItems() {
        String[] projection = { "PropertyId", "Url", "DataType", "ObjectFilePath", "Timestamp" };
        String selection = null;
        String[] selValues = null;

        // Passes unzip as false, so SyncManager gets the stored gzip bytes and posts them
        // unchanged.
        return queryItems(projection, selection, selValues, false);
    }

    /**
     * Get all the unsent items from unsentdatatable based on property id and unsent data type
     */
    public List<UnsentDataItem> getUnsentDataItems(int propertyId, @DataType.TypeDef int dataType, boolean unzip) {
        String[] projection = {"PropertyId", "Url", "DataType", "ObjectFilePath", "Timestamp"};
        String selection = " DataType=? and PropertyId=? ";
        String[] selValues = {String.valueOf(dataType), String.valueOf(propertyId)};

        return queryItems(projection, selection, selValues, unzip);
    }

    /**
     * A row is left out when its path is empty or null, its file can't be read, or decompression
     * fails. Any error while querying or walking the cursor returns whatever was collected so far,
     * never null.
     */
    private static List<UnsentDataItem> queryItems(String[] projection, String selection, String[] selValues, boolean unzip) {
        List<UnsentDataItem> dataItemList = new ArrayList<>();
        try {
            Cursor cursor = CalvitiaDb.getDb().query("UnsentData", projection, selection, selValues,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    UnsentDataItem item = new UnsentDataItem();
                    item.setPropertyId(cursor.getInt(cursor.getColumnIndexOrThrow("PropertyId")));
                    item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("Url")));
                    item.setDataType(cursor.getInt(cursor.getColumnIndexOrThrow("DataType")));
                    item.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp")));

                    String filePath = "";
                    try {
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow("ObjectFilePath"));
                        // A null path throws on isEmpty and is caught below, so that row is
                        // skipped in the same way.
                        if (filePath.isEmpty())
                            continue;
                        byte[] objectData = DatabaseFileManager.readFile(filePath);
                        if (objectData != null) {
                            if (unzip)
                                objectData = Compression.GZIPDecompress(objectData);
                        }

                        // Checked after the optional unzip, so a null from either the file read or
                        // decompression leaves the item out.
                        if (objectData != null) {
                            item.setObjectData(objectData);
                            dataItemList.add(item);
                        }
                    }
                    catch (Exception e) {
                    }
                }
                cursor.close();
            }
        }
        catch (Exception ignore) {
        }
        return dataItemList;
    }
}
