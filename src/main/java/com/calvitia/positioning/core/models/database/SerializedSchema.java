/*
 * Describes a table that stores serialized objects, and builds its SQL once in the constructor.
 * The SQL covers a CREATE TABLE with the given data type and key columns plus fixed object
 * columns, a two-column index, and a DROP TABLE IF EXISTS. Because the strings are built at
 * construction, later changes to column fields would not reach them. setDirName separately assigns
 * and creates a per-table directory.
 */
package com.calvitia.positioning.core.models.database;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SerializedSchema {
    private String tableName;

    private String dataTypeColumn;
    private String pkColumn;
    private String objectVersionColumn = "ObjectVersion";
    private String objectStorageTypeColumn = "ObjectStorageType";
    private String objectFilePathColumn = "ObjectFilePath";
    private String objectDataColumn = "ObjectData";
    private String objectDataSizeColumn = "ObjectDataSize";
    private String jsonDataColumn = "JsonData";

    private String createdAtColumn = "CreatedAt";

    private String indexName;
    private String createTableSql;
    private String createTableIndexSql;
    private String deleteTableSql;

    private String dirName = "";

    public SerializedSchema(String tableName, String dataTypeColumn, String pkColumn) {
        this.tableName = tableName;
        this.dataTypeColumn = dataTypeColumn;
        this.pkColumn = pkColumn;
        // For a table "Maps" with columns "Type" and "Id", this gives "Idx_Maps" and later "CREATE
        // INDEX Idx_Maps ON Maps (Type,Id)".
        this.indexName = "Idx_" + tableName;
        // The table has no PRIMARY KEY or UNIQUE constraint, so it permits duplicate (data type,
        // key) rows; the index only speeds lookups on that pair.
        this.createTableSql = "CREATE TABLE " + this.tableName + " (" +
                this.dataTypeColumn + " INTEGER," +
                this.pkColumn + " INTEGER," +
                this.objectVersionColumn + " INTEGER," +
                this.objectStorageTypeColumn + " INTEGER," +
                this.objectFilePathColumn + " TEXT," +
                this.objectDataColumn + " BLOB," +
                this.jsonDataColumn + " TEXT," +
                this.objectDataSizeColumn + " INTEGER," +
                this.createdAtColumn + " TEXT" +
                ")";
        this.createTableIndexSql = "CREATE INDEX " + this.indexName + " " +
                "ON " + this.tableName + " (" + this.dataTypeColumn + "," + this.pkColumn + ")";
        this.deleteTableSql = "DROP TABLE IF EXISTS ".concat(String.valueOf(tableName));

    }

    /**
     * For dir "/data/db" and table "Maps" the result is "/data/db/Maps/", ending in a slash. mkdir
     * creates only the last level, so the parent must already exist, and a failure is ignored.
     * Until this is called, getDirName returns "".
     */
    public void setDirName(String dir) {
        this.dirName = dir + "/" + this.tableName + "/";
        File d = new File(this.dirName);
        if (!d.exists()) {
            d.mkdir();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnDataType() {
        return dataTypeColumn;
    }

    public String getColumnPkValue() {
        return pkColumn;
    }

    public String getColumnObjectVersion() {
        return objectVersionColumn;
    }

    public String getColumnObjectDataSize() {
        return objectDataSizeColumn;
    }

    public String getColumnObjectStorageType() {
        return objectStorageTypeColumn;
    }

    public String getColumnObjectData() {
        return objectDataColumn;
    }

    public String getColumnJsonData() {
        return jsonDataColumn;
    }

    public String getColumnObjectFilePath() {
        return objectFilePathColumn;
    }

    public String getColumnCreatedAt() {
        return createdAtColumn;
    }

    public String getIndexName() {
        return indexName;
    }

    public String getDirName() {
        return dirName;
    }

    public String getCreateTableSql() {
        return createTableSql;
    }

    public String getCreateTableIndexSql() {
        return this.createTableIndexSql;
    }

    public String getDeleteTableSql() {
        return deleteTableSql;
    }

    /**
     * Defines the integer codes 0, 1 and 2 for the three storage kinds. TypeDef is an empty
     * annotation kept only in source, so it names no allowed values.
     */
    public static class StorageType {
        public static final int Blob = 0;
        public static final int File = 1;
        public static final int Json = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface TypeDef {

        }
    }
}
