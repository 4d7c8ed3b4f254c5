/*
 * Stores objects as Gson JSON strings in SharedPreferences under a caller-given key.
 */
package com.calvitia.ui.utils.ui;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calvitia.positioning.core.utils.Logger;

public class DiskUtils {
    private SharedPreferences preferences;
    private Gson gson;

    public DiskUtils(SharedPreferences preferences, Gson gson) {
        this.preferences = preferences;
        this.gson = gson;
    }

    public <T> T loadFromDisk(String key, Class<T> typeToken) {
        String json = preferences.getString(key, "");
        // A missing key reads back as the empty default, so both absent and empty values give
        // null.
        if (json.equals(""))
            return null;

        T item = null;
        try {
            item = gson.fromJson(json, typeToken);
        } catch (Exception e) {
            Logger.wtf(e, "loadFromDisk: this could not happen!");
            // Unparseable JSON is removed so later loads return null at once instead of failing
            // again.
            clearDisk(key);
            return null;
        }

        return item;
    }

    public void saveToDisk(String key, Object item) {
        String json = gson.toJson(item);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putString(key, json).apply();
    }

    public void clearDisk(String key) {
        preferences.edit().remove(key).apply();
    }
}
