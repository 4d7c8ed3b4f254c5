/*
 * Keeps a single SQLiteOpenHelper per process for the saved_entities table and offers insert,
 * delete and contains on the table's four-id key. SavedEntitiesRepository calls these from its one
 * worker thread. Each of these methods is also synchronized on the helper instance, so calls that
 * come from other threads wait their turn.
 */
package com.calvitia.ui.data.local.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of the entities the user saved as favourites ("savedEntitiesDb"), one row per
 * entity, keyed by its property, building, floor and entity ids.
 */
public class SavedEntitiesDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    /**
     * Built lazily by getInstance and kept for the life of the process.
     */
    private static SavedEntitiesDbHelper instance;

    private SavedEntitiesDbHelper(Context context) {
        super(context, "savedEntitiesDb", null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two first calls cannot build two helpers. Only the application context is
     * kept, so the helper never holds on to an activity.
     */
    public static synchronized SavedEntitiesDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SavedEntitiesDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created. The key spans all four ids, so the same
        // entity id under another floor, building or property is a separate row.
        db.execSQL("CREATE TABLE IF NOT EXISTS saved_entities(" +
                "PROPERTY_ID INTEGER NOT NULL," +
                "BUILDING_ID INTEGER NOT NULL," +
                "FLOOR_ID INTEGER NOT NULL," +
                "ENTITY_ID INTEGER NOT NULL," +
                "PRIMARY KEY (PROPERTY_ID, BUILDING_ID, FLOOR_ID, ENTITY_ID));");
    }

    /**
     * Runs when DATABASE_VERSION is raised above the stored version; the body changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void insert(int propertyId, int buildingId, int floorId, int entityId) {
        ContentValues values = new ContentValues();
        values.put("PROPERTY_ID", propertyId);
        values.put("BUILDING_ID", buildingId);
        values.put("FLOOR_ID", floorId);
        values.put("ENTITY_ID", entityId);
        // CONFLICT_IGNORE turns a repeat save into a no-op: calling insert(3, 1, 2, 40) twice
        // leaves one row and throws nothing.
        getWritableDatabase().insertWithOnConflict("saved_entities", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    synchronized void delete(int propertyId, int buildingId, int floorId, int entityId) {
        // Removing an entity that was never saved deletes zero rows, without error.
        getWritableDatabase().delete("saved_entities",
                "PROPERTY_ID = ? AND BUILDING_ID = ? AND FLOOR_ID = ? AND ENTITY_ID = ?",
                args(propertyId, buildingId, floorId, entityId));
    }

    synchronized boolean contains(int propertyId, int buildingId, int floorId, int entityId) {
        try (Cursor cursor = getReadableDatabase().query("saved_entities", null,
                "PROPERTY_ID = ? AND BUILDING_ID = ? AND FLOOR_ID = ? AND ENTITY_ID = ?",
                args(propertyId, buildingId, floorId, entityId), null, null, null)) {
            // True when at least one row matched; an empty result gives false. The try block
            // closes the cursor on every path.
            return cursor.moveToFirst();
        }
    }

    /**
     * SQLite selection arguments are strings, given in the order of the four ? placeholders.
     */
    private static String[] args(int propertyId, int buildingId, int floorId, int entityId) {
        return new String[]{String.valueOf(propertyId), String.valueOf(buildingId),
                String.valueOf(floorId), String.valueOf(entityId)};
    }
}
