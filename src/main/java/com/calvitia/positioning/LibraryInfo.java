package com.calvitia.positioning;

/**
 * <p>Version information and information about the date created.</p>
 */
public class LibraryInfo {

    /**
     * Version name of the library.
     */
    public static String VERSION_NAME = "4.6.27.1.2";
    /**
     * Version code of the library.
     */
    public static long VERSION_CODE = 4087200L;
    /**
     * Package name of the library.
     */
    public static String PACKAGE_NAME = "com.calvitia.positioning";
    /**
     * Date the library was created.
     */
    public static String CREATED = "2023-02-27-13:16:52 IST";
}
