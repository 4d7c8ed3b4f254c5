/*
 * Caches overlay lists in a local SQLite table, one row per property, building and floor. The
 * whole list is held as a JSON text column, with the time it was saved in seconds. The schema
 * version is the library's version code, so any change to that code, up or down, drops and
 * recreates the table and discards every cached row. queryOverlays reads the stored JSON back into
 * response items.
 */
package com.calvitia.map.map_overlay.datasource;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.positioning.LibraryInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MapOverlayDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper rejects versions below 1, so the cast version code must stay positive.
     */
    private static final int DATABASE_VERSION = (int) LibraryInfo.VERSION_CODE;

    MapOverlayDbHelper(Context context) {
        super(context, "MapOverlaysDb", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createStatement = new StringBuilder();
        // BUILDING_ID and FLOOR_ID default to -1, the same -1 the repository passes for
        // property-wide requests. The three IDs together form the primary key, so a replace with
        // the same triple overwrites the earlier row.
        createStatement.append("CREATE TABLE ").append("IF NOT EXISTS ").append("MapOverlays (")
                .append("PROPERTY_ID").append(" INTEGER NOT NULL, ")
                .append("BUILDING_ID").append(" INTEGER DEFAULT -1, ")
                .append("FLOOR_ID").append(" INTEGER DEFAULT -1, ")
                .append("MAP_OVERLAY_ITEMS_JSON").append(" TEXT NOT NULL, ")
                .append("LAST_UPDATED_SEC").append(" INTEGER NOT NULL, ")
                .append(" PRIMARY KEY (") // keys
                .append("PROPERTY_ID").append(",")
                .append("BUILDING_ID").append(",")
                .append("FLOOR_ID")
                .append(")")
                .append(" );");
        db.execSQL(createStatement.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "MapOverlays");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "MapOverlays");
        onCreate(db);
    }


    /**
     * Synchronized on the helper, so queries from pool threads run one at a time. The result is
     * the stored list, or an empty list when no row matches; a stored empty list looks the same to
     * callers.
     */
    synchronized final List<MapOverlayResponseItem> queryOverlays(int property, int building, int floor) {
        String whereString = "PROPERTY_ID=? AND BUILDING_ID=? AND FLOOR_ID=?";
        String[] whereArgs = {String.valueOf(property), String.valueOf(building), String.valueOf(floor)};
        String limit = "1";

        try (Cursor cursor = getReadableDatabase().query("MapOverlays", null
                , whereString
                , whereArgs
                , null, null, null, limit)) {

            // The CursorWindow constructor that takes a size exists from API 28. Older versions
            // keep the default window size.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && cursor instanceof SQLiteCursor) {
                // larger cursor window so big overlay json rows fit
                ((SQLiteCursor) cursor).setWindow(new CursorWindow("BigCursorWindow", 10000000));
            }
            if (cursor.moveToFirst()) {
                // expecting only 1 row for query by property/building/floor
                String jsonString = cursor.getString(cursor.getColumnIndexOrThrow("MAP_OVERLAY_ITEMS_JSON"));
                Type listType = new TypeToken<List<MapOverlayResponseItem>>() {
                }.getType();
                Gson gson = new Gson();
                // The rows are rebuilt from JSON written with Gson.toJson, so serialized names
                // such as color round-trip.
                return gson.fromJson(jsonString, listType);

            }
        }
        return new ArrayList<>();
    }
}
