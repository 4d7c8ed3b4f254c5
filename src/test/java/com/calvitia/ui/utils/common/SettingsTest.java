/*
 * Checks that the distance unit follows the default locale only while the preference is AUTO, and
 * that the time pattern is picked by array index, both directly and from stored preferences.
 */
package com.calvitia.ui.utils.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured at construction so tearDown can restore the JVM-wide default locale that the tests
     * change.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void theAutomaticDistanceUnitFollowsTheLocale() {
        Context app = SdkHost.app();
        PreferenceManager.getInstance(app).setDistancePreferences(Settings.DistanceUnits.AUTO);

        Locale.setDefault(Locale.US);
        assertEquals(Settings.DistanceUnits.IMPERIAL, Settings.getDistanceUnit(app));
        Locale.setDefault(Locale.FRANCE);
        // With AUTO, US gives imperial and France gives metric, so the locale is read on each
        // call.
        assertEquals(Settings.DistanceUnits.METRIC, Settings.getDistanceUnit(app));

        // A unit the user chose is kept whatever the locale.
        PreferenceManager.getInstance(app).setDistancePreferences(Settings.DistanceUnits.IMPERIAL);
        assertEquals(Settings.DistanceUnits.IMPERIAL, Settings.getDistanceUnit(app));
    }

    @Test
    public void theDatePatternIsChosenByIndexAndLoadedFromThePreferences() {
        Settings.DateTimePattern.setDateTimePatternByArrayIdx(1);
        assertEquals("HH:mm", Settings.DateTimePattern.current);
        assertEquals(1, Settings.DateTimePattern.getDateTimePatternArrayIdx());
        Settings.DateTimePattern.setDateTimePatternByArrayIdx(7);
        assertEquals("h:mm a", Settings.DateTimePattern.current);

        // commit() writes synchronously, so load() below sees the value; the index moves from 7
        // back to 1, showing that load() sets the pattern from the stored string.
        SdkHost.app().getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putString("DATE_TIME_PATTERN", "HH:mm").commit();
        Settings.load(SdkHost.app());
        assertEquals(1, Settings.DateTimePattern.getDateTimePatternArrayIdx());
    }
}
