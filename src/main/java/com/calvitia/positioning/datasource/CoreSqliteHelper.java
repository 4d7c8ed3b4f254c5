/*
 * Keeps two SQLite tables, one of diagnosis statuses and one of logger entries, each stored as
 * text columns with an autoincrement key. Callers build immutable row objects and pass them to
 * save, singly or in a list inside one transaction. The getAll methods read every row back into
 * new row objects, and the key is not carried over. The schema is tied to the library version
 * code.
 */
package com.calvitia.positioning.datasource;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.calvitia.positioning.LibraryInfo;

import java.util.ArrayList;
import java.util.List;

public class CoreSqliteHelper extends SQLiteOpenHelper {

    /**
     * Any change in the library version code sends the database through onUpgrade or onDowngrade,
     * and both wipe all stored rows.
     */
    private static final int DATABASE_VERSION = (int) LibraryInfo.VERSION_CODE;
    public  String TAG;

    protected CoreSqliteHelper() {
        // A null database name makes SQLiteOpenHelper open an in-memory database, so rows last
        // only as long as this helper's connection.
        super(null, null, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "CoreSdkDiagnosis" + "("+
                "CORE_DIAGNOSIS_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "CORE_DIAGNOSIS_STATUS" + " TEXT NOT NULL, " +
                "RECORD_FROM" + " TEXT NOT NULL, " +
                "AT_CREATED" + " TEXT NOT NULL );");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + "CoreSdkLogger" + "("+
                "LOGGER_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                "AT_CREATED" + " TEXT NOT NULL, " +
                "RECORD_FROM" + " TEXT NOT NULL, " +
                "DATA"+ " TEXT NOT NULL);");
    }
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // Write-ahead logging must be switched on here, before the database is opened, instead of
        // after getWritableDatabase returns.
        db.enableWriteAheadLogging(); // Enable WAL mode
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt with no migration, so every diagnosis and logger row
        // is lost on a version change.
        db.execSQL("DROP TABLE IF EXISTS " + "CoreSdkDiagnosis");
        db.execSQL("DROP TABLE IF EXISTS " + "CoreSdkLogger");
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "CoreSdkDiagnosis");
        db.execSQL("DROP TABLE IF EXISTS " + "CoreSdkLogger");
        onCreate(db);
    }

    public boolean save(CoreSdkDiagnosisRow row) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("CORE_DIAGNOSIS_STATUS",row.status);
        cv.put("AT_CREATED",row.createdAt);
        cv.put("RECORD_FROM",row.createdFrom);
        // insert catches SQL failures such as a NOT NULL violation from a null field and returns
        // -1, so this method reports them as false instead of throwing.
        long rowID = db.insert("CoreSdkDiagnosis", null, cv);
        return rowID!=-1;
    }
    public boolean save(CoreSdkLoggerRow row) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("AT_CREATED",row.createdAt);
        cv.put("RECORD_FROM",row.createdFrom);
        cv.put("DATA",row.data);
        long rowID = db.insert("CoreSdkLogger", null, cv);
        return rowID!=-1;
    }

    public void saveListCoreDiagnosis(List<CoreSdkDiagnosisRow> rows) {
        if(rows==null||rows.isEmpty()){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // Each save call gets the same cached writable database, so its insert joins this
        // transaction and every row commits together.
        db.beginTransaction();
        try {
            for (CoreSdkDiagnosisRow task : rows) {
                // The boolean from save is ignored, so a row that insert rejects is skipped while
                // the rest still commit; only an exception prevents setTransactionSuccessful, and
                // then endTransaction rolls back the whole batch.
                save(task);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Works like saveListCoreDiagnosis: null or empty input returns at once, and otherwise all
     * rows go in within one transaction.
     */
    public void saveListCoreLogger(ArrayList<CoreSdkLoggerRow> rows) {
        if(rows==null||rows.isEmpty()){
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CoreSdkLoggerRow task : rows) {
                save(task);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static class CoreSdkDiagnosisRow {
        public final String status;
        public final String createdAt, createdFrom;
        public CoreSdkDiagnosisRow(String status,String createdAt,String createdFrom){
            this.status = status;
            this.createdAt=createdAt;
            this.createdFrom=createdFrom;
        }
        public String asString(){
            return "CoreSdkDiagnosisRow{" +
                    "status='" + status + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", createdFrom=" + createdFrom +
                    '}';
        }

        @NonNull
        @Override
        public String toString() {
            return asString();
        }
    }

    public static class CoreSdkLoggerRow {
        public final String  createdFrom;
        public final String createdAt;
        public final String data;
        /**
         * Unlike CoreSdkDiagnosisRow, this constructor takes createdFrom first and createdAt
         * second, so callers must keep that order.
         */
        public CoreSdkLoggerRow(String  createdFrom,String createdAt,String data){
             this.createdFrom=createdFrom;
            this.createdAt=createdAt;
            this.data=data;
        }
        public String asString(){
            return "CoreSdkDiagnosisRow{" +
                    "createdFrom='" + createdFrom + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", data=" + data +
                    '}';
        }

        @NonNull
        @Override
        public String toString() {
            return asString();
        }
    }

    public List<CoreSdkDiagnosisRow> getAllCoreSdkDiagnosisRow() {

        List<CoreSdkDiagnosisRow> rows = new ArrayList<>();
        // The query has no ORDER BY, so rows come back in whatever order SQLite scans them; an
        // empty table gives an empty list.
        try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM " + "CoreSdkDiagnosis", null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a named column is
                    // absent, which ends the read and closes the cursor through
                    // try-with-resources.
                    cursor.getString(cursor.getColumnIndexOrThrow("CORE_DIAGNOSIS_ID"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("CORE_DIAGNOSIS_STATUS"));
                    String createdAt = cursor.getString(cursor.getColumnIndexOrThrow("AT_CREATED"));
                    String createdFrom = cursor.getString(cursor.getColumnIndexOrThrow("RECORD_FROM"));
                    rows.add(new CoreSdkDiagnosisRow(status, createdAt, createdFrom));
                }
            }
        }
        return rows;
    }
    public List<CoreSdkLoggerRow> getAllCoreSdkLoggerRow() {

        List<CoreSdkLoggerRow> rows = new ArrayList<>();
        try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * FROM " + "CoreSdkLogger", null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cursor.getString(cursor.getColumnIndexOrThrow("LOGGER_ID"));
                    String createdAt = cursor.getString(cursor.getColumnIndexOrThrow("AT_CREATED"));
                    String createdFrom = cursor.getString(cursor.getColumnIndexOrThrow("RECORD_FROM"));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"));

                    // Arguments follow the logger constructor's order (createdFrom, createdAt,
                    // data), not the column order in the table.
                    rows.add(new CoreSdkLoggerRow(createdFrom, createdAt, data));
                }

            }
        }
        return rows;
    }
}
