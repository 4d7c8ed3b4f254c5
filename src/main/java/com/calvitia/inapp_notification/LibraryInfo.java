/*
 * Holds this package's build metadata as public static fields: package name, version name, version
 * code and creation stamp.
 */
package com.calvitia.inapp_notification;

// DO NOTE MANUALLY EDIT THIS FILE!
public class LibraryInfo {
    public static String PACKAGE_NAME = "com.calvitia.inapp_notification";

    public static String VERSION_NAME = "4.6.27.1.2";

    public static long VERSION_CODE = 4087200L;

    public static String CREATED = "2023-02-27-13:19:21 IST";
}
