package com.calvitia.positioning.core.database;

/**
 * A table of the SDK's database that DbHelper creates, drops and gives a data directory.
 */
public interface ICalvitiaTable {
    String getCreateTableSql();

    /**
     * Null when the table has no index.
     */
    String getCreateTableIndexSql();

    String getDeleteTableSql();

    /**
     * The base directory under which the table keeps its files.
     */
    void setDirName(String dirName);

    /**
     * Deletes the files the table keeps.
     */
    void cleanLocalFiles();
}
