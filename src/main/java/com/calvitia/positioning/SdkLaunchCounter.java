/*
 * Counts launches per library version in a private SharedPreferences file, through one
 * process-wide instance built from the application context.
 */
package com.calvitia.positioning;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkLaunchCounter {

    private final SharedPreferences preferences;

    private static SdkLaunchCounter instance;

    private SdkLaunchCounter(Context context) {
        preferences = context.getSharedPreferences("sdk_launch_counter", Context.MODE_PRIVATE);
    }

    public static synchronized SdkLaunchCounter getInstance(Context context) {
        if (instance == null) {
            instance = new SdkLaunchCounter(context.getApplicationContext());
        }
        return instance;
    }

    public int incrementAndGet() {
        // The count is keyed by version name, so a new version starts over. An absent key reads as
        // 1, so the first call stores and returns 2.
        int count = preferences.getInt(LibraryInfo.VERSION_NAME, 1) + 1;
        preferences.edit().putInt(LibraryInfo.VERSION_NAME, count).apply();
        return count;
    }

    public int getCount() {
        return preferences.getInt(LibraryInfo.VERSION_NAME, 1);
    }
}
