/*
 * Reads and writes the tag display flag in a private, resource-named preferences file and forwards
 * changes of that key to one MapSettingsChangeListener.
 */
package com.calvitia.ui.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvitia.ui.R;

public class MapSettingsPrefUtils {
    public static final String TAG_DISPLAY_PREF_KEY = "tag_display_pref";

    private MapSettingsChangeListener changeListener;
    private SharedPreferences preferences;

    public interface MapSettingsChangeListener {
        void onTagDisplayPrefChanged(boolean showTags);
    }

    public MapSettingsPrefUtils(Context context, MapSettingsChangeListener listener) {
        preferences = context.getSharedPreferences(context.getString(R.string.map_setting_preferences), Context.MODE_PRIVATE);
        this.changeListener = listener;

        if (preferences != null) {
            // Instance field initializers run before this constructor body, so preferenceListener
            // is already set here even though it is declared below.
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Kept in a field so the lambda stays reachable while this object lives, since
     * SharedPreferences does not hold its listeners strongly. It reports only the tag key, reading
     * false once the key is removed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            (sharedPreferences, key) -> {
                if (changeListener != null && TAG_DISPLAY_PREF_KEY.equals(key)) {
                    changeListener.onTagDisplayPrefChanged(sharedPreferences.getBoolean(TAG_DISPLAY_PREF_KEY, false));
                }
            };

    public void saveTagDisplaySetting(boolean showTags) {
        preferences.edit().putBoolean(TAG_DISPLAY_PREF_KEY, showTags).apply();
    }

    public boolean getTagDisplaySetting() {
        return preferences.getBoolean(TAG_DISPLAY_PREF_KEY, false);
    }

}
