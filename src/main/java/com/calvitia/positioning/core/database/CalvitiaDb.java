package com.calvitia.positioning.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvitia.positioning.CalvitiaPrivateApi;

import java.io.File;

/**
 * Holds the SDK's SQLite database, opened through {@link DbHelper}, and the directory where its
 * tables keep their files.
 */
public class CalvitiaDb {
    private static final String DATA_DIR_NAME = "CalvitiaData";

    private static String dataDir;
    private static DbHelper dbHelper;
    private static SQLiteDatabase db;

    private CalvitiaDb() {
    }

    /**
     * Creates the data directory under the app's files directory and opens the database. Later
     * calls keep the database already open.
     */
    public static synchronized void Initialize(Context context, CalvitiaPrivateApi calvitiaPrivateApi) {
        Context appContext = context.getApplicationContext();

        File dir = new File(appContext.getFilesDir(), DATA_DIR_NAME);
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        dataDir = dir.getPath() + File.separator;

        if (db == null || !db.isOpen()) {
            dbHelper = new DbHelper(appContext, calvitiaPrivateApi);
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * The data directory, ending with a separator, so file names can be appended directly. Null
     * before {@link #Initialize}.
     */
    public static String getDataDir() {
        return dataDir;
    }

    /**
     * The open database. Null before {@link #Initialize}.
     */
    public static SQLiteDatabase getDb() {
        return db;
    }
}
