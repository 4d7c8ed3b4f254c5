/*
 * Holds static identifying constants for the library: package name, build stamp, version name and
 * code.
 */
package com.calvitia.ui;

public class LibraryInfo {
    public static String PACKAGE_NAME = "com.calvitia.ui";
    public static String CREATED = "2023-02-27-13:18:06 IST";
    public static String VERSION_NAME = "4.6.27.1.2";
    public static long VERSION_CODE = 4087200;
}
