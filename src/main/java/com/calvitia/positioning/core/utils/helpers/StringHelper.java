/*
 * Holds the string keys and state values that tag map metadata, plus the device's UI language as a
 * short code. NAME_LANG builds a language-specific name key from that code. The language comes
 * from the first locale in the context's resource configuration.
 */
package com.calvitia.positioning.core.utils.helpers;

import android.content.Context;

import java.util.Locale;

public class StringHelper
{
    /**
     * The constants are the literal keys and values compared against metadata. Changing one
     * changes which stored entries it matches.
     */
    public static class MetaDataElements
    {
        public static final String FLOOR_ID = "FLOOR_ID";
        public static final String BUILDING_ID = "BUILDING_ID";
        public static final String PROPERTY_ID = "PROPERTY_ID";
        public static final String ENTITY_ID = "ENTITY_ID";
        public static final String CLASS = "class";
        public static final String CLASS_NAME = "class_name";
        public static final String USE_3D = "use_3d";
        public static final String IS_SELECTABLE = "IS_SELECTABLE";
        public static final String NAME = "name";
        public static final String CUSTOM_META_DATA_KEY = "CUSTOM_META_DATA_KEY";
        public static final String CUSTOM_META_DATA_VALUE = "CUSTOM_META_DATA_VALUE";
        public static final String LANG = "lang";
        public static final String HIDDEN_ENTITY_IDS = "hidden_id_regex";
        public static final String HIDDEN_TEXT_ENTITY_IDS = "hidden_text_id_regex";
        public static final String SELECTED_ENTITY_IDS = "selected_entity_id_regex";
        /**
         * Each of the five keys ends in 1 to 5, mirroring the five keys in HIGHLIGHT_ENTITY_IDS.
         */
        public static final String HIGHLIGHT_COLORS[] = {"custom_highlight_color_1", "custom_highlight_color_2",
                "custom_highlight_color_3", "custom_highlight_color_4",
                "custom_highlight_color_5"};
        public static final String HIGHLIGHT_ENTITY_IDS[] = {"custom_highlight_entity_id_regex_1",
                "custom_highlight_entity_id_regex_2",
                "custom_highlight_entity_id_regex_3",
                "custom_highlight_entity_id_regex_4",
                "custom_highlight_entity_id_regex_5"};
        public static final String TAG_POPUP_ENTITY_ID = "POPUP";
        public static final String HEIGHT = "render_height";
        public static final String ROTATION = "rotation";
        public static final String STATE_ROTATION_LOCK = "rotation_lock";
        public static final String STATE_SIZE = "size";
        public static final String STATE_TEXT_WRAP = "text-wrap-character";
        /**
         * A plain line-feed character used as a state value.
         */
        public static final String STATE_NEW_LINE_CHARS = "\n";
        public static final String STATE_TRUE = "true";
        public static final String STATE_FALSE = "";
        public static final String STATE_LARGE = "large";
        public static final String STATE_MEDIUM = "medium";
        public static final String STATE_SMALL = "small";
        public static final String STATE_NORMAL = "normal";
        public static final String STATE_FADE = "fade";
        public static final String DYNAMIC_OVERLAY_SETTINGS_ENABLED = "dynamicOverlaySettings.enabled";
        public static final String DYNAMIC_OVERLAY_SETTINGS_ZOOM_JSON = "dynamicOverlaySettings.zooms";

        /**
         * Builds the key from the current locale on every call, so a language change is picked up.
         * With locale de_DE it returns "name:de".
         */
        public static String NAME_LANG(Context context)
        {
            return "name:" + StringHelper.getLanguageCode(context);
        }
    }

    public static Locale getLanguageLocale(Context context)
    {
        // Takes index 0 of the configuration's locale list, the user's top preferred locale.
        // Configuration.getLocales needs Android API level 24 or later.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getLanguageCode(Context context)
    {
        Locale languageLocale = getLanguageLocale(context);

        // Locale.toString joins language, country and variant with underscores, so the first piece
        // is the language. For example, "en_US" gives "en" and "fr" gives "fr".
        String code = languageLocale.toString().split("_")[0];

        String language = languageLocale.getDisplayName();
        return code;
    }

}
