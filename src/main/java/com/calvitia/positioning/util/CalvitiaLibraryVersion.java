package com.calvitia.positioning.util;

import com.calvitia.positioning.LibraryInfo;

/**
 * The positioning library's version, as sent to the map data server.
 */
public class CalvitiaLibraryVersion {
    private final String versionName;
    private final long versionCode;

    public CalvitiaLibraryVersion() {
        versionName = LibraryInfo.VERSION_NAME;
        versionCode = LibraryInfo.VERSION_CODE;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }
}
