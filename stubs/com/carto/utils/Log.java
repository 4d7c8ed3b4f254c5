// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.utils;

/** Which kinds of the map library's own log lines are written. This stand-in writes none, so it only keeps the switches. */
public class Log {
    private static volatile boolean showDebug;
    private static volatile boolean showInfo;
    private static volatile boolean showWarn;
    private static volatile boolean showError;

    private Log() {
    }

    public static void setShowDebug(boolean show) {
        showDebug = show;
    }

    public static void setShowInfo(boolean show) {
        showInfo = show;
    }

    public static void setShowWarn(boolean show) {
        showWarn = show;
    }

    public static void setShowError(boolean show) {
        showError = show;
    }
}
