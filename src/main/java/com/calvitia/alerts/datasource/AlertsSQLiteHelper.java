/*
 * Stores each property's alerts as rows of raw server JSON and rebuilds ScheduledAlert or
 * EmergencyAlert objects from them. AlertsRepository reads by id list or by property and type, and
 * writes only through replaceAlerts, which swaps a property's whole set inside one transaction.
 * Reads and writes share the open database and are serialized by the helper's monitor, because the
 * private query is reached only from synchronized methods.
 */
package com.calvitia.alerts.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvitia.alerts.LibraryInfo;
import com.calvitia.alerts.datasource.local.BaseAlert;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The alerts cache, database CALVITIA_ALERTS with one table ALERTS(_id, PROPERTY_ID, TYPE,
 * LIST_VIEW, JSON). One helper per process; its methods are synchronized.
 */
class AlertsSQLiteHelper extends SQLiteOpenHelper {
    /**
     * The schema version follows the library build code; any change drops the cache.
     */
    private static final int DB_VERSION = (int) LibraryInfo.VERSION_CODE;

    static final String TYPE_SCHEDULED = "SCHEDULED";
    static final String TYPE_EMERGENCY = "EMERGENCY";

    private static final String ALERTS_TABLE = "ALERTS";
    private static final String KEY_ALERT_ID = "_id";
    private static final String KEY_PROPERTY_ID = "PROPERTY_ID";
    private static final String KEY_TYPE = "TYPE";
    private static final String KEY_LIST_VIEW = "LIST_VIEW";
    private static final String KEY_JSON = "JSON";

    private static AlertsSQLiteHelper instance;

    private AlertsSQLiteHelper(Context contextApp) {
        super(contextApp, "CALVITIA_ALERTS", null, DB_VERSION);
    }

    /**
     * The first caller's context is kept for the life of the process: pass the application context.
     */
    static synchronized AlertsSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlertsSQLiteHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // LIST_VIEW holds 1 only for a scheduled alert with its list-view flag set; emergency rows
        // always get 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ALERTS_TABLE + "( " +
                KEY_ALERT_ID + " TEXT PRIMARY KEY, " +
                KEY_PROPERTY_ID + " INTEGER, " +
                KEY_TYPE + " TEXT NOT NULL, " +
                KEY_LIST_VIEW + " INTEGER NOT NULL DEFAULT 0, " +
                KEY_JSON + " TEXT NOT NULL" +
                " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ALERTS_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a lower version. Here a downgrade, e.g.
        // from build code 12 to 11, also drops and recreates the table.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * The alerts with these ids, of any type and property, in the order the ids are given;
     * unknown ids are skipped.
     */
    synchronized List<BaseAlert> getAlerts(List<String> alertIds) {
        List<BaseAlert> alerts = new ArrayList<>();
        // Null or empty input returns an empty list without touching the database, which also
        // avoids an invalid "IN ()" clause.
        if (alertIds == null || alertIds.isEmpty()) {
            return alerts;
        }
        // This builds one ? per id, e.g. three ids give "?,?,?", so the ids are bound as arguments
        // rather than spliced into the SQL.
        String placeholders = String.join(",", Collections.nCopies(alertIds.size(), "?"));
        List<BaseAlert> found = query(KEY_ALERT_ID + " IN (" + placeholders + ")", alertIds.toArray(new String[0]));
        // Rows come back in no set order, and this pass restores the caller's order. For example,
        // ids [b, a] give b then a, and a repeated id yields its alert twice.
        for (String alertId : alertIds) {
            for (BaseAlert alert : found) {
                if (alert.alertId.equals(alertId)) {
                    alerts.add(alert);
                    break;
                }
            }
        }
        return alerts;
    }

    /**
     * The alerts of one type ({@link #TYPE_SCHEDULED}, {@link #TYPE_EMERGENCY}) of a property.
     */
    synchronized List<BaseAlert> getAlerts(int propertyId, String type) {
        return query(KEY_PROPERTY_ID + " = ? AND " + KEY_TYPE + " = ?", new String[]{String.valueOf(propertyId), type});
    }

    /**
     * Makes the property's cached alerts exactly these.
     *
     * @return true when that changed anything
     */
    synchronized boolean replaceAlerts(int propertyId, List<BaseAlert> alerts) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String[] args = {String.valueOf(propertyId)};
            // The comparison uses BaseAlert equality (class, id and JSON), so the same content in
            // any order returns false. That early return skips setTransactionSuccessful, so
            // nothing is written.
            if (new HashSet<>(query(KEY_PROPERTY_ID + " = ?", args)).equals(new HashSet<>(alerts))) {
                return false;
            }
            db.delete(ALERTS_TABLE, KEY_PROPERTY_ID + " = ?", args);
            for (BaseAlert alert : alerts) {
                ContentValues values = new ContentValues();
                values.put(KEY_ALERT_ID, alert.alertId);
                values.put(KEY_PROPERTY_ID, propertyId);
                values.put(KEY_TYPE, alert instanceof EmergencyAlert ? TYPE_EMERGENCY : TYPE_SCHEDULED);
                values.put(KEY_LIST_VIEW, alert instanceof ScheduledAlert && ((ScheduledAlert) alert).isConfigurationListView() ? 1 : 0);
                values.put(KEY_JSON, alert.json);
                // With REPLACE, an id listed twice keeps its last row, and an id already cached
                // under another property moves to this one.
                db.insertWithOnConflict(ALERTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            // This runs on every path; if anything above throws, the delete is rolled back and the
            // old rows remain.
            db.endTransaction();
        }
    }

    private List<BaseAlert> query(String selection, String[] selectionArgs) {
        List<BaseAlert> alerts = new ArrayList<>();
        // The column order here fixes the indexes read below: 0 id, 1 property, 2 type, 3 list
        // view, 4 JSON.
        try (Cursor cursor = getReadableDatabase().query(ALERTS_TABLE,
                new String[]{KEY_ALERT_ID, KEY_PROPERTY_ID, KEY_TYPE, KEY_LIST_VIEW, KEY_JSON},
                selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                String alertId = cursor.getString(0);
                int propertyId = cursor.getInt(1);
                String json = cursor.getString(4);
                // Any TYPE other than EMERGENCY, including an unexpected value, is read back as a
                // scheduled alert.
                if (TYPE_EMERGENCY.equals(cursor.getString(2))) {
                    alerts.add(new EmergencyAlert(alertId, propertyId, json));
                } else {
                    alerts.add(new ScheduledAlert(alertId, propertyId, json, cursor.getInt(3) != 0));
                }
            }
        }
        return alerts;
    }
}
