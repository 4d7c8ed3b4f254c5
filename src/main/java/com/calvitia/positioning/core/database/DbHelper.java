/*
 * Opens the SQLite database named Calvitia over a fixed set of tables, optionally extended with
 * custom ones, and points each table at the shared data directory. The schema version is the
 * library's version code. Any change to it runs onUpgrade or onDowngrade, which drop every table,
 * clear its local files and recreate everything through onCreate. The class also holds the column
 * type strings and the sentinel values the tables use to build SQL and check versions.
 */
package com.calvitia.positioning.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.calvitia.corepositioning.cppObjects.swig.CharVector;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.positioning.LibraryInfo;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.models.database.MapDataItemDataTypeGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DbHelper extends SQLiteOpenHelper
{
    /**
     * Tied to the library version code, so each library version change rebuilds the database from
     * scratch.
     */
    private final static int DATABASE_VERSION = (int)LibraryInfo.VERSION_CODE;
    //  database table definition
    public final static int BLOB_SIZE_LIMIT = 80000;
    /**
     * Type strings start with a space so they append directly after a column name.
     */
    public final static String BLOB_TYPE = " BLOB";
    public final static String COMMA_SEP = ",";
    public final static String FLOAT_TYPE = " REAL";
    public final static String INTEGER_TYPE = " INTEGER";
    /**
     * A stored version at or below this reads as nothing stored; UNSET_SIZE (-1) marks an unset or
     * deleted version.
     */
    public final static int NO_ROWS_FOUND = 0;
    public final static String TEXT_TYPE = " TEXT";
    public final static int UNSET_SIZE = -1;
    private final static SparseArray<SparseArray<MapDataItemDataTypeGroup>> dataTypeGroups = new SparseArray<>();
    private final static AtomicBoolean isInitialized = new AtomicBoolean(false);
    private final List<ICalvitiaTable> tables = new ArrayList<>();

    public DbHelper(Context context, CalvitiaPrivateApi calvitiaApi)
    {
        super(context, "Calvitia", null, DATABASE_VERSION);

        initializeDataTypeGroups();

        // This order is the order onCreate creates the tables and onUpgrade drops them.
        tables.add(PropertyDataTable.getInstance());
        tables.add(BuildingDataTable.getInstance());
        tables.add(new UnsentDataTable(calvitiaApi));
        tables.add(new ConnectionHistoryTable(calvitiaApi));

        //  initialize tables
        for (ICalvitiaTable table : tables)
        {
            table.setDirName(CalvitiaDb.getDataDir());
        }
    }

    //adding custom tables
    public DbHelper(Context context, List<ICalvitiaTable> customTables, CalvitiaPrivateApi calvitiaApi)
    {
        // Custom tables get the same directory and are appended after the built-in ones, so they
        // are created last.
        this(context, calvitiaApi);

        for (ICalvitiaTable table : customTables)
        {
            table.setDirName(CalvitiaDb.getDataDir());
        }

        tables.addAll(customTables);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //  create all tables
        for (ICalvitiaTable table : tables)
        {
            db.execSQL(table.getCreateTableSql());

            // A null index statement means the table gets no index.
            String indexSql = table.getCreateTableIndexSql();
            if (indexSql != null)
                db.execSQL(indexSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        for (ICalvitiaTable table : tables)
        {
            // Dropping and recreating discards all stored data on any version change; downgrades
            // take this same path.
            db.execSQL(table.getDeleteTableSql());

            //  delete local files
            table.cleanLocalFiles();
        }

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        onUpgrade(db, oldVersion, newVersion);
    }


    //  helper methods
    //  ##############

    public static byte[] CharVectorToByteArray(CharVector inArray)
    {
        int size = inArray.size();
        byte[] result = new byte[size];

        for (int i = 0; i < size; i++)
        {
            // Narrowing keeps the low 8 bits, so a char value of 200 becomes byte -56 with the
            // same bit pattern.
            result[i] = (byte)inArray.get(i).charValue();
        }

        return result;
    }

    private static void initializeDataTypeGroups()
    {
        // The static flag lets later DbHelper instances skip filling the shared group arrays.
        if (isInitialized.get())
        {
            return;
        }

        isInitialized.set(true);

        dataTypeGroups.put(Common.MapDataType.PROPERTY.swigValue(), new SparseArray<>());
        dataTypeGroups.put(Common.MapDataType.BUILDING.swigValue(), new SparseArray<>());


        for (int i = 0; i < dataTypeGroups.size(); i++)
        {
            int mapDataType = dataTypeGroups.indexOfKey(i);
            SparseArray<MapDataItemDataTypeGroup> dataTypeGroup = dataTypeGroups.valueAt(i);
        }
    }
}
