package com.calvitia.template_core.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (file CALVITIA_PREFERENCES, the one the main activity uses), apart
 * from the SDK screens' com.calvitia.ui.managers.PreferenceManager.
 */
public class PreferenceManager {

    private static final String PREFERENCES = "CALVITIA_PREFERENCES";
    private static final String KEY_CALVITIA_ID = "CALVITIA_ID";
    private static final String KEY_COMPLETE_WELCOME_INTRO = "COMPLETE_WELCOME_INTRO";

    private static PreferenceManager instance;

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context);
        }
        return instance;
    }

    /**
     * The signed-in user's account id, or null while nobody is signed in.
     */
    public String getCalvitiaId() {
        return preferences.getString(KEY_CALVITIA_ID, null);
    }

    /**
     * Stores the signed-in user's account id.
     */
    public void setCalvitiaId(String calvitiaId) {
        preferences.edit().putString(KEY_CALVITIA_ID, calvitiaId).apply();
    }

    /**
     * The welcome flow was completed: the main activity does not show it again.
     */
    public void setWelcomeIntroCompleted() {
        preferences.edit().putBoolean(KEY_COMPLETE_WELCOME_INTRO, true).apply();
    }
}
