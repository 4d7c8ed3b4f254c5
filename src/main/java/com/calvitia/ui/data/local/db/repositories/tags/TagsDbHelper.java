/*
 * Stores tags in one SQLite table of an Android database and converts between rows and Tag
 * objects. insertTag writes a tag's fields, and the query methods read rows through tagFromCursor,
 * which turns each row into a Tag or null. The delete methods remove rows by id, by property or
 * all at once. The database version is the library's version code, so any change in that code, up
 * or down, drops the table and recreates it empty. Id lists are bound with one placeholder per id,
 * using toStringArray and Collections.nCopies.
 */
package com.calvitia.ui.data.local.db.repositories.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calvitia.positioning.LibraryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsDbHelper extends SQLiteOpenHelper {

    public static final String TAG_TYPE_DEFAULT = "default";
    public static final String TAG_TYPE_1 = "type1";
    public static final String TAG_TYPE_2 = "type2";
    public static final String TAG_TYPE_3 = "type3";
    public static final String TAG_TYPE_4 = "type4";
    /**
     * Cast to int because SQLiteOpenHelper takes an int version. Any change in the value triggers
     * onUpgrade or onDowngrade, and both discard the stored tags.
     */
    private static final int databaseVersion = (int) LibraryInfo.VERSION_CODE;

    /**
     * Package-private, so only this package creates helpers. The database opens on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    TagsDbHelper(Context context) {
        super(context, "tagsDb", null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // X, Y and Z are declared TEXT, so SQLite stores the doubles from insertTag as text, and
        // tagFromCursor parses them back with Double.parseDouble. CREATION_TIMESTAMP is the only
        // non-key column without NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS tags(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "TITLE TEXT NOT NULL," +
                "ICON INTEGER NOT NULL," +
                "ICON_SIZE REAL NOT NULL," +
                "PROPERTY_ID INTEGER NOT NULL," +
                "BUILDING_ID INTEGER NOT NULL," +
                "FLOOR_ID INTEGER NOT NULL," +
                "X TEXT NOT NULL," +
                "Y TEXT NOT NULL," +
                "Z TEXT NOT NULL," +
                "TAG_TYPE TEXT NOT NULL," +
                "CREATION_TIMESTAMP INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tags are not migrated: the table is dropped and recreated, and all rows are lost.
        db.execSQL("DROP TABLE IF EXISTS tags");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handled like an upgrade, so opening with an older version code also clears the table
        // instead of failing.
        db.execSQL("DROP TABLE IF EXISTS tags");
        onCreate(db);
    }

    /**
     * Returns one property's tags in whatever order SQLite yields them, since there is no ORDER
     * BY. Rows tagFromCursor cannot parse are left out, and no match gives an empty list.
     */
    final List<Tag> getTagsByProperty(final int propertyId) {
        final List<Tag> tagList = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("tags",
                null,
                "PROPERTY_ID=?",
                new String[]{String.valueOf(propertyId)},
                null, null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    Tag tag = tagFromCursor(cursor);
                    if (tag != null) {
                        tagList.add(tag);
                    }
                }
            }
        }
        return tagList;
    }

    /**
     * Inserts a Tag in the tags table, replacing a row on conflict.
     * @param tag Tag to be inserted
     * @return The id of the tag inserted
     */
    final int insertTag(final Tag tag) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("TITLE", tag.getTitle());
        cv.put("ICON", tag.getTagIcon());
        cv.put("ICON_SIZE", tag.getTagIconSize());
        cv.put("PROPERTY_ID", tag.getPropertyId());
        cv.put("BUILDING_ID", tag.getBuildingId());
        cv.put("FLOOR_ID", tag.getFloorId());
        cv.put("X", tag.getX());
        cv.put("Y", tag.getY());
        cv.put("Z", tag.getZ());
        cv.put("TAG_TYPE", tag.getTagType());
        // The stored timestamp is the insert time, not the tag's own lastUpdatedTimeStamp. The
        // tag's id is never written, so SQLite assigns a fresh autoincremented ID.
        cv.put("CREATION_TIMESTAMP", System.currentTimeMillis());
        final long insertedId = db.insertWithOnConflict("tags", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // The row id is narrowed from long to int, and a failed insert's -1 stays -1. The Tag
        // passed in is not updated, so this return value is the only place the new id appears.
        return (int) insertedId;
    }

    /**
     * Reads every row of every property, skipping unparseable rows as getTagsByProperty does.
     */
    final List<Tag> getAllTags() {
        final List<Tag> tagList = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("tags",
                null,
                null,
                null,
                null, null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    Tag tag = tagFromCursor(cursor);
                    if (tag != null) {
                        tagList.add(tag);
                    }
                }
            }
        }
        return tagList;
    }

    public List<Tag> searchTagsByQuery(final int propertyId, final String searchKeywords) {
        final List<Tag> tagList = new ArrayList<>();

        // Null or empty keywords return an empty list without touching the database.
        if (TextUtils.isEmpty(searchKeywords)) {
            return tagList;
        }

        // The keywords are wrapped in % so the title only needs to contain them: "cafe" becomes
        // "%cafe%" and matches "Main Cafe", because SQLite's LIKE ignores ASCII case. A % or _
        // typed in the keywords also acts as a wildcard.
        try (Cursor cursor = getReadableDatabase().query("tags",
                null,
                "TITLE LIKE ?",
                new String[]{"%" + searchKeywords + "%"},
                null, null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    Tag tag = tagFromCursor(cursor);
                    // The query reads every property's tags; only this property's are kept.
                    if (tag != null && tag.getPropertyId() == propertyId) tagList.add(tag);
                }
            }
        }
        return tagList;
    }

    final Tag getTagById(int id) {
        // Returns the first matching row, or null when no row matches or the row cannot be parsed.
        final String query = "select * from tags where ID='" + id + "'";
        try (Cursor cursor = getReadableDatabase().rawQuery(query, null)) {
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                return tagFromCursor(cursor);
            }
        }
        return null;
    }

    final ArrayList<Tag> getTagsByIds(ArrayList<Integer> ids) {
        final ArrayList<Tag> tagsList = new ArrayList<>();
        final SQLiteDatabase db = getReadableDatabase();
        final String[] idsArray = toStringArray(ids);
        // Null or empty ids return an empty list before any query runs.
        if (idsArray == null) {
            return tagsList;
        }
        final String selectionArgs = "ID in (%s)";
        // For ids [3, 7] this builds "ID in (?,?)" with arguments {"3", "7"}. Results come back in
        // table order, not id-list order, and an id with no row is simply absent.
        final String selection = String.format(selectionArgs, TextUtils.join(",", Collections.nCopies(idsArray.length, "?")));
        try (Cursor cursor = db.query("tags",
                null,
                selection,
                idsArray,
                null, null, null)) {
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    tagsList.add(tagFromCursor(cursor));
                }
            }
        }
        return tagsList;
    }

    /**
     * Reads columns by name, so their order in the table does not matter. A missing column, a
     * non-numeric X, Y or Z string, or any other exception returns null instead of propagating.
     */
    private static Tag tagFromCursor(Cursor c) {
        try {
            final int id = c.getInt(c.getColumnIndexOrThrow("ID"));
            final String title = c.getString(c.getColumnIndexOrThrow("TITLE"));
            final int icon = c.getInt(c.getColumnIndexOrThrow("ICON"));
            final float iconSize = c.getFloat(c.getColumnIndexOrThrow("ICON_SIZE"));
            final int propertyId = c.getInt(c.getColumnIndexOrThrow("PROPERTY_ID"));
            final int buildingId = c.getInt(c.getColumnIndexOrThrow("BUILDING_ID"));
            final int floorId = c.getInt(c.getColumnIndexOrThrow("FLOOR_ID"));
            final double x = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("X")));
            final double y = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("Y")));
            final double z = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("Z")));
            final String tagType = c.getString(c.getColumnIndexOrThrow("TAG_TYPE"));
            final long creationTimeStamp = c.getLong(c.getColumnIndexOrThrow("CREATION_TIMESTAMP"));
            final Tag tag = new Tag(tagType, title, propertyId, buildingId, floorId, x, y, z);
            tag.setId(id);
            tag.setTagIconId(icon);
            tag.setTagIconSize(iconSize);
            tag.setLastUpdatedTimeStamp(creationTimeStamp);
            return tag;
        } catch (Exception e) {
            // Rows that cannot be parsed are skipped
        }
        return null;
    }

    /**
     * Removes every row but keeps the table, and returns the count reported by
     * SQLiteDatabase.delete.
     */
    public int deleteAll() {
        final SQLiteDatabase db = getWritableDatabase();
        return db.delete("tags", null, null);
    }

    public int delete(final Tag tag) {
        final SQLiteDatabase db = getWritableDatabase();
        final String idWhere = "ID=?";
        // Matches on the tag's id alone. A tag built in memory keeps id 0, which AUTOINCREMENT
        // never assigns, so deleting it removes nothing.
        int deletedRows = db.delete("tags", idWhere, new String[]{String.valueOf(tag.getId())});
        return deletedRows;
    }

    public int delete(final ArrayList<Integer> ids) {
        final SQLiteDatabase db = getWritableDatabase();

        // Null or empty ids return 0 with no delete issued; otherwise the placeholders are built
        // as in getTagsByIds.
        final String[] idsArray = toStringArray(ids);
        if (idsArray == null) {
            return 0;
        }
        final String selectionArgs = "ID in (%s)";
        final String selection = String.format(selectionArgs, TextUtils.join(",", Collections.nCopies(idsArray.length, "?")));

        int deletedRows = db.delete("tags", selection, idsArray);
        return deletedRows;
    }

    /**
     * Removes every tag of one property and returns how many rows went.
     */
    public int deleteTagsForProperty(final int propertyId) {
        final SQLiteDatabase db = getWritableDatabase();
        final String idWhere = "PROPERTY_ID=?";
        return db.delete("tags", idWhere, new String[]{String.valueOf(propertyId)});
    }

    /**
     * Converts each id with toString; SQLite converts the text arguments to the ID column's
     * integer type when comparing. No ids return null rather than an empty array, and both callers
     * check for null.
     */
    private static String[] toStringArray(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        String[] strIds = new String[ids.size()];
        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                strIds[i] = ids.get(i).toString();
            }
        }
        return strIds;
    }
}
