/*
 * Holds this package's build metadata as public static fields.
 */
package com.calvitia.locmarketing;

// DO NOTE MANUALLY EDIT THIS FILE!
public class LibraryInfo {
    public static String PACKAGE_NAME = "com.calvitia.locmarketing";

    public static String VERSION_NAME = "4.6.27.1.2";

    /**
     * NotifySQLiteHelper casts this to int as its database version, so changing it drops and
     * recreates the campaign tables.
     */
    public static long VERSION_CODE = 4087200L;

    public static String CREATED = "2023-02-27-13:19:37 IST";
}
