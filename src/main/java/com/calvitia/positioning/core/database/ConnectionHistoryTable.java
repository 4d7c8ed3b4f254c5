/*
 * Logs data submissions in the ConnectionHistory table, one row per collection keyed by its
 * collected timestamp. insertHistory adds a row with status Queue and SentTimestamp 0, naming the
 * property through MapDataManager when it can. Later, the update methods set the status and stamp
 * the current time as SentTimestamp, and deleteHistory removes the row. All three match on
 * CollectedTimestamp, the indexed column. getAllHistories reads everything back newest first. The
 * table keeps no local files, so the directory hooks are empty.
 */
package com.calvitia.positioning.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.models.database.ConnectionHistoryItem;
import com.calvitia.positioning.coreObjects.PropertyInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ConnectionHistoryTable
        implements ICalvitiaTable
{
    private static ConnectionHistoryTable instance;
    private String createTableSql;
    private String createIndexSql;
    private String deleteTableSql;
    private CalvitiaPrivateApi api;

    //  static
    public static class DataStatus
    {
        /**
         * Codes for the Status column: insertHistory writes Queue, updateHistoryStatusToSent
         * writes Received, and updateHistoryStatus writes whatever code the caller passes.
         */
        public static final int Queue = 100;
        public static final int Received = 200;
        public static final int Failed = 400;
        public static final int ServerErr = 500;

        /**
         * Source retention: the annotation is discarded by the compiler and has no effect at run
         * time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface TypeDef {}
    }

    /**
     * Maps a submission type code to the label stored in DataType; unlisted types give null. Type
     * 300 gets a label only when purpose equals the BY_PATH calibration mode. For example, type
     * 300 with any other purpose returns null, and insertHistory then stores a null DataType.
     */
    public static String getDataType(int type, int purpose)
    {
        String retval = null;
        switch (type)
        {
            case 100:
                retval = "Analytics";
                break;

            case 200:
                retval = "DataCapture";
                break;

            case 300:
                if (purpose == Common.CalibrationMode.BY_PATH.swigValue())
                {
                    retval = "Calibration By Path";
                }
                break;

            case 400:
                retval = "Cpp Internal State";
                break;

            case 500:
                retval = "MobileAnalytics";
                break;
        }

        return retval;
    }

    /**
     * Builds only the SQL strings; api is kept for the property name lookup in insertHistory.
     */
    public ConnectionHistoryTable(CalvitiaPrivateApi api)
    {
        this.api = api;
        String tableName = "ConnectionHistory";
        String indexOn = "CollectedTimestamp";

        // The type constants carry a leading space, so "PropertyId" + INTEGER_TYPE yields
        // "PropertyId INTEGER".
        createTableSql = "CREATE TABLE " + tableName + " (" +

                "PropertyId" + DbHelper.INTEGER_TYPE + DbHelper.COMMA_SEP +
                "PropertyName" + DbHelper.TEXT_TYPE + DbHelper.COMMA_SEP +
                "DataType" + DbHelper.TEXT_TYPE + DbHelper.COMMA_SEP +
                "Status" + DbHelper.INTEGER_TYPE + DbHelper.COMMA_SEP +
                "CollectedTimestamp" + DbHelper.INTEGER_TYPE + DbHelper.COMMA_SEP +
                "SentTimestamp" + DbHelper.INTEGER_TYPE + // No comma!!!

        ")";

        // The index name is derived from the table name, giving Idx_ConnectionHistory.
        createIndexSql = "CREATE INDEX Idx_" + tableName + " ON " + tableName + " (" +
                indexOn +
        ")";


        deleteTableSql = "DROP TABLE IF EXISTS " + tableName;
    }


    //  ICalvitiaTable interface implementation - ############

    @Override
    public String getCreateTableSql()
    {
        return createTableSql;
    }

    @Override
    public String getCreateTableIndexSql()
    {
        return createIndexSql;
    }

    @Override
    public String getDeleteTableSql()
    {
        return deleteTableSql;
    }

    @Override
    public void setDirName(String dirName)
    {
    }

    @Override
    public void cleanLocalFiles()
    {
    }


    //  ICalvitiaTable interface implementation - END

    final void insertHistory(int propertyId, int type, int purpose, long timestamp)
    {
        // Any exception in the lookup or the insert is dropped in the catch below, so a history
        // failure does not reach the caller.
        try
        {
            // Stays empty when no data manager or property info is available, and the row is still
            // written.
            String propertyName = "";

            MapDataManager dataManager = api.getMapDataManager();

            if (dataManager != null)
            {
                CppPropertyInfo cppPropertyInfo = dataManager.getPropertyInfo(propertyId);

                if (cppPropertyInfo != null)
                {
                    PropertyInfo propertyInfo = new PropertyInfo(api.getMetadataRepository(), cppPropertyInfo);
                    // Prefers the long name, falling back to the short name only when the long
                    // name is null.
                    propertyName = (propertyInfo.getLongName() != null) ? propertyInfo.getLongName() : propertyInfo.getShortName();
                }
            }

            ContentValues values = new ContentValues();
            values.put("PropertyId", propertyId);
            values.put("PropertyName", propertyName);
            values.put("DataType", getDataType(type, purpose));
            values.put("Status", DataStatus.Queue);
            values.put("CollectedTimestamp", timestamp);
            // Stays 0 until an update method stamps the send time.
            values.put("SentTimestamp", 0);

            CalvitiaDb.getDb().insert("ConnectionHistory", null, values);
        }
        catch (Exception ex)
        {
            //ignore
        }
    }

    public void updateHistoryStatus(long timestamp, int status)
    {
        // Every row whose CollectedTimestamp equals timestamp is updated, so two collections in
        // the same millisecond change together.
        String whereClause = " CollectedTimestamp=? ";
        String[] whereArgs = {String.valueOf(timestamp)};
        ContentValues values = new ContentValues();

        values.put("Status", status);
        values.put("SentTimestamp", System.currentTimeMillis());

        CalvitiaDb.getDb().update("ConnectionHistory", values, whereClause, whereArgs);
    }

    public void updateHistoryStatusToSent(long timestamp)
    {
        String whereClause = " CollectedTimestamp=? ";
        String[] whereArgs = {String.valueOf(timestamp)};
        ContentValues values = new ContentValues();

        // Same as updateHistoryStatus with the status fixed at Received.
        values.put("Status", DataStatus.Received);
        values.put("SentTimestamp", System.currentTimeMillis());

        CalvitiaDb.getDb().update("ConnectionHistory", values, whereClause, whereArgs);
    }

    public void deleteHistory(long timestamp)
    {
        // Removes every row collected at exactly this timestamp.
        String whereClause = " CollectedTimestamp=? ";
        String[] whereArgs = {String.valueOf(timestamp)};

        CalvitiaDb.getDb().delete("ConnectionHistory", whereClause, whereArgs);
    }

    public void deleteAllHistories()
    {

    }

    public void deleteAllHistoriesAfter(long timestamp)
    {
        deleteAllHistoriesBetween(timestamp, System.currentTimeMillis());
    }

    public void deleteAllHistoriesBetween(long timestampFrom, long timestampTo)
    {

    }

    /**
     * Static, so it reads through CalvitiaDb.getDb() and needs no instance.
     */
    public static List<ConnectionHistoryItem> getAllHistories()
    {
        List<ConnectionHistoryItem> historyItems = new ArrayList<>();

        String[] projection = new String[]
        {
            "PropertyId",
            "PropertyName",
            "DataType",
            "Status",
            "CollectedTimestamp",
            "SentTimestamp"
        };

        String tableWhere = null;
        String[] params = null;
        String groupBy = null;
        String having = null;
        // Newest collections come first.
        String sortBy = "CollectedTimestamp" + " desc";
        String limit = null;

        Cursor cursor = null;
        try
        {
            cursor = CalvitiaDb.getDb().query("ConnectionHistory", projection, tableWhere, params, groupBy, having, sortBy, limit);

            if (cursor != null)
            {
                // If a row fails, the catch keeps the items already added; for example, an
                // exception on the third row returns a list of two.
                while (cursor.moveToNext())
                {
                    ConnectionHistoryItem historyItem = new ConnectionHistoryItem();
                    historyItem.setPropertyId(cursor.getInt(cursor.getColumnIndexOrThrow("PropertyId")));
                    historyItem.setPropertyName(cursor.getString(cursor.getColumnIndexOrThrow("PropertyName")));
                    historyItem.setDataType(cursor.getString(cursor.getColumnIndexOrThrow("DataType")));
                    historyItem.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("Status")));
                    historyItem.setCollectedTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("CollectedTimestamp")));
                    historyItem.setSentTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("SentTimestamp")));
                    historyItems.add(historyItem);
                }

                cursor.close();
            }
        }
        catch (Exception ex)
        {
            //ignore
        }

        // Never null; empty when there are no rows or the query itself throws.
        return historyItems;
    }
}
