/*
 * Build metadata constants: a creation stamp, a version code and a version name.
 */
package com.calvitia.alerts;

public class LibraryInfo {
    public static String CREATED = "2023-02-27-13:19:58 IST";
    public static long VERSION_CODE = 4087200;
    public static String VERSION_NAME = "4.6.27.1.2";
}
