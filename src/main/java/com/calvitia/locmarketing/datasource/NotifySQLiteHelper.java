package com.calvitia.locmarketing.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calvitia.locmarketing.LibraryInfo;
import com.calvitia.locmarketing.datasource.remote.response.Campaign;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for the CALVITIA_NOTIFY DB; instances are obtained only inside the datasource
 * package
 */
public class NotifySQLiteHelper extends SQLiteOpenHelper {
    /**
     * The schema version follows the library build code. Any change, up or down, runs onUpgrade or
     * onDowngrade, which drop and recreate both tables, so all stored campaigns and responses are
     * lost. The int cast keeps the value only while VERSION_CODE stays within int range.
     */
    private static final int DB_VERSION = (int) LibraryInfo.VERSION_CODE;

    /**
     * There is one helper per process, so the synchronized instance methods below share one lock
     * and never run concurrently.
     */
    private static NotifySQLiteHelper instance;

    private static final String CAMPAIGN_TABLE = "CAMPAIGNS";
    private static final String CAMPAIGN_RESPONSE_TABLE = "CAMPAIGNS_RESPONSE";

    private static final String KEY_CAMPAIGN_ID = "_id";
    private static final String KEY_JSON = "JSON";
    private static final String KEY_PROPERTY_ID = "PROPERTY_ID";
    private static final String KEY_LICENCE_ID = "licence_id";

    /**
     * Private constructor of the singleton, use {@link #getInstance(Context)}
     * @param contextApp Context
     */
    private NotifySQLiteHelper(Context contextApp) {
        // A null cursor factory means the platform default cursors are used.
        super(contextApp, "CALVITIA_NOTIFY", null, DB_VERSION);
    }

    /**
     * Returns the single instance of the DB helper, creating it on first use
     * @param context app Context
     */
    static synchronized NotifySQLiteHelper getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for the life of the process, so pass the
            // application context rather than an Activity. Later calls ignore their context
            // argument.
            instance = new NotifySQLiteHelper(context);
        }
        return instance;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Write-ahead logging lets readers proceed while a writer is active. onConfigure runs on
        // every open, before onCreate or onUpgrade.
        db.enableWriteAheadLogging();
    }

    /**
     * Callback method to be called on DB creation
     * This method creates all the tables in the DB
     * @param db writable Database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //Create the campaign table
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                CAMPAIGN_TABLE + "( " +
                KEY_CAMPAIGN_ID + " TEXT PRIMARY KEY, " +

                KEY_PROPERTY_ID + " INTEGER , " +
                KEY_JSON + " TEXT NOT NULL" +
                " );");

        // Keyed by property id, so each property holds at most one stored response and replace()
        // overwrites it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                CAMPAIGN_RESPONSE_TABLE + "( " +

                KEY_PROPERTY_ID + " INTEGER PRIMARY KEY, " +
                KEY_JSON + " TEXT NOT NULL" +
                " );");
    }

    /**
     * Callback method to be called on DB version upgrade
     * WARN: Upgrading DB version will flush all the objects stored offline
     * The same action performed by onDowngrade
     * @param db writable Database
     * @param oldVersion old DB version
     * @param newVersion new DB version
     * @see #onDowngrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped first because CREATE TABLE IF NOT EXISTS would otherwise keep the
        // old table layout.
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Callback method to be called on DB version downgrade
     * WARN: Downgrading DB version will flush all objects stored in local DB for newer version
     * The same action performed by onUpgrade
     * @param db writable Database
     * @param oldVersion old DB version
     * @param newVersion new DB version
     * @see #onUpgrade(SQLiteDatabase, int, int)
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Method to remove all tables on the DB after DB version change
     * @param db Database
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + CAMPAIGN_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CAMPAIGN_RESPONSE_TABLE);
    }

    /**
     * Joins the ids with commas, for example [3, 7, 12] gives "3,7,12". Because the values are
     * Integers, only digits, minus signs and commas reach the SQL.
     */
    private static String createCsvString(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();

        for (Iterator<Integer> iterator = ids.iterator(); iterator.hasNext(); ) {
            sb.append(String.valueOf(iterator.next()));
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Counts campaign rows whose property id is in the given list.
     */
    public synchronized long getCount(List<Integer> propertyIds) {

        SQLiteDatabase db = this.getReadableDatabase();

        return DatabaseUtils.queryNumEntries(db,
                CAMPAIGN_TABLE,
                KEY_PROPERTY_ID + " IN (" + createCsvString(propertyIds) + ")");
    }

    /**
     * This method saves campaign models in local DB
     * @param propertyId property id
     * @param campaigns List of campaigns to save
     */
    public synchronized void saveCampaigns(int propertyId, List<Campaign> campaigns) {
        try (SQLiteDatabase db = getWritableDatabase()) {

            // An IMMEDIATE-mode transaction: all rows commit together, and WAL readers are not
            // blocked meanwhile.
            db.beginTransactionNonExclusive();
            try {
                // Removes the property's old rows first, so afterwards the table holds exactly the
                // given campaigns for this property. An empty list clears the property.
                db.delete(CAMPAIGN_TABLE, KEY_PROPERTY_ID + " = " + propertyId, null);

                for (Campaign campaign : campaigns) {
                    ContentValues values = new ContentValues();

                    // _id is the primary key across all properties, so a campaign id saved under a
                    // second property replaces the row stored under the first.
                    values.put(KEY_CAMPAIGN_ID, campaign._id);
                    values.put(KEY_PROPERTY_ID, propertyId);
                    values.put(KEY_JSON, new Gson().toJson(campaign));

                    db.replace(CAMPAIGN_TABLE,
                            null,
                            values);
                }
                // Without this call, endTransaction rolls back every row from the loop, which also
                // happens if Gson or replace throws partway through.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public synchronized void saveCampaignsResponse(int propertyId, String response) {
        // A null or empty response is ignored, and the previously stored response is kept.
        if (TextUtils.isEmpty(response)) return;

        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_ID, propertyId);
        values.put(KEY_JSON, response);

        try (SQLiteDatabase db = getWritableDatabase()) {
            db.replace(CAMPAIGN_RESPONSE_TABLE,
                    null,
                    values);
        }
    }

    /**
     * This method creates campaign model objects based on attributes from local DB
     * @param propertyId property ID
     * @return List<Campaign> list of campaign model objects
     */
    public synchronized List<Campaign> getCampaigns(int propertyId) {
        try (SQLiteDatabase db = getReadableDatabase()) {

            List<Campaign> campaigns = new ArrayList<>();
            // propertyId is an int, so concatenating it into the SQL adds only digits.
            Cursor cursor = db.rawQuery("SELECT * FROM " + CAMPAIGN_TABLE + " WHERE " + KEY_PROPERTY_ID + " = " + propertyId, null);

            try {
                // No matching rows yields an empty list, never null.
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ) {
                    while (cursor.moveToNext()) {
                        // "JSON" is the same column name as KEY_JSON.
                        int index = cursor.getColumnIndexOrThrow("JSON");
                        String json = cursor.getString(index);

                        try {
                            campaigns.add(new Gson().fromJson(json, Campaign.class));
                        } catch (JsonSyntaxException e ) {
                            throw e;
                        }
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return campaigns;
        }
    }

    /**
     * Multi-property variant. The query has no ORDER BY, so row order is whatever SQLite returns.
     */
    public synchronized List<Campaign> getCampaigns(List<Integer> propertyIds) {
        try (SQLiteDatabase db = getReadableDatabase()) {

            List<Campaign> campaigns = new ArrayList<>();
            String sql = "SELECT * FROM " + CAMPAIGN_TABLE + " WHERE " + KEY_PROPERTY_ID + " IN (" + createCsvString(propertyIds) + ")";
            Cursor cursor = db.rawQuery(sql, null);

            try {
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ) {
                    while (cursor.moveToNext()) {
                        int index = cursor.getColumnIndexOrThrow("JSON");
                        String json = cursor.getString(index);
                        campaigns.add(new Gson().fromJson(json, Campaign.class));
                    }
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return campaigns;
        }
    }

    public synchronized String getCampaignsResponse(int propertyId) {
        try (SQLiteDatabase db = getReadableDatabase()) {
            // At most one row can match, since property id is the primary key. Returns null when
            // nothing is stored for the property.
            Cursor cursor = db.rawQuery("SELECT * FROM " + CAMPAIGN_RESPONSE_TABLE + " WHERE " + KEY_PROPERTY_ID + " = ? LIMIT 1"
                    , new String[]{String.valueOf(propertyId)});

            try {
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndexOrThrow("JSON");
                    String json = cursor.getString(index);
                    return json;
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }

    public synchronized Campaign getCampaign(String campaignId) {
        try (SQLiteDatabase db = getReadableDatabase()) {
            // The campaign id is bound as an argument rather than concatenated. Returns null when
            // no row matches.
            Cursor cursor = db.rawQuery("SELECT * FROM " + CAMPAIGN_TABLE + " WHERE " + KEY_CAMPAIGN_ID + "= ? LIMIT 1"
                    , new String[]{campaignId});

            try {
                if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 ) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndexOrThrow("JSON");
                    String json = cursor.getString(index);
                    return new Gson().fromJson(json, Campaign.class);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }
    }
}
