/*
 * Checks when MagneticAccuracyNotificationCriteria asks for the calibration dialog or the top-bar
 * warning at each of the four accuracy levels. shown() turns the two answers for each level into a
 * string such as dialog/-, so one list describes every level. The Builder sets a display type per
 * level, and the ALWAYS and NEVER frequencies then change what is shown. A static dialogDisabled
 * flag is set by disableDialog and affects every instance. The flag is reset by reflection after
 * each test so that it does not leak into the next one.
 */
package com.calvitia.map.views;

import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.ACCURACY_HIGH;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.ACCURACY_LOW;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.ACCURACY_MEDIUM;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.ACCURACY_UNRELIABLE;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.DIALOG_SHOW_ALWAYS;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.DIALOG_SHOW_NEVER;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.DISPLAY_TYPE_DIALOG;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.TOP_BAR_SHOW_ALWAYS;
import static com.calvitia.map.views.MagneticAccuracyNotificationCriteria.TOP_BAR_SHOW_NEVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * When a compass accuracy level shows the calibration dialog and/or the top-bar warning.
 */
@RunWith(RobolectricTestRunner.class)
public class MagneticAccuracyNotificationCriteriaTest {

    /**
     * The order of this array is the order of the entries in shown()'s list.
     */
    private static final int[] LEVELS = {ACCURACY_UNRELIABLE, ACCURACY_LOW, ACCURACY_MEDIUM, ACCURACY_HIGH};

    /** The dialog-shown-once flag is static and outlives the test. */
    @After
    public void enableDialogAgain() throws Exception {
        Field disabled = MagneticAccuracyNotificationCriteria.class.getDeclaredField("dialogDisabled");
        disabled.setAccessible(true);
        // The field is static, so it is set with a null target.
        disabled.set(null, false);
    }

    private static List<String> shown(MagneticAccuracyNotificationCriteria criteria) {
        List<String> shown = new ArrayList<>();
        for (int level : LEVELS) {
            // Each level gives dialog or -, then bar or -, joined by a slash.
            shown.add((criteria.shouldShowDialog(level) ? "dialog" : "-") + "/" + (criteria.shouldShowTopBar(level) ? "bar" : "-"));
        }
        return shown;
    }

    @Test
    public void byDefaultEveryLevelButHighShowsTheBarAndNoDialog() {
        MagneticAccuracyNotificationCriteria criteria = new MagneticAccuracyNotificationCriteria();
        // By default the unreliable, low and medium levels show the bar, high shows nothing, and
        // no level shows the dialog.
        assertEquals(List.of("-/bar", "-/bar", "-/bar", "-/-"), shown(criteria));
        // A value outside the four levels shows no bar.
        assertFalse(criteria.shouldShowTopBar(7));
    }

    @Test
    public void aDialogShownOnceGivesWayToTheBarAfterwards() {
        // Unreliable is set to both and low to the dialog only; medium and high keep their
        // defaults of bar and nothing.
        MagneticAccuracyNotificationCriteria criteria = new MagneticAccuracyNotificationCriteria.Builder()
                .setAccuracyDisplayType(ACCURACY_UNRELIABLE, DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR)
                .setAccuracyDisplayType(ACCURACY_LOW, DISPLAY_TYPE_DIALOG)
                .build();
        // Once: the dialog is due and the bar waits for it.
        assertEquals(List.of("dialog/-", "dialog/-", "-/bar", "-/-"), shown(criteria));

        // disableDialog is static, so it changes the answers of this instance and every other one.
        MagneticAccuracyNotificationCriteria.disableDialog();
        // Unreliable now falls back to the bar. Low, set to the dialog only, shows nothing at all,
        // because it has no bar to fall back on.
        assertEquals(List.of("-/bar", "-/-", "-/bar", "-/-"), shown(criteria));
    }

    @Test
    public void frequenciesAlwaysAndNeverOverrideTheLevels() {
        MagneticAccuracyNotificationCriteria always = new MagneticAccuracyNotificationCriteria.Builder()
                .setDialogDisplayFrequency(DIALOG_SHOW_ALWAYS)
                .setNotificationBarDisplayFrequency(TOP_BAR_SHOW_ALWAYS)
                .setAccuracyDisplayType(ACCURACY_UNRELIABLE, DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR)
                .build();
        // The dialog is disabled before the check, yet ALWAYS still shows it at unreliable.
        MagneticAccuracyNotificationCriteria.disableDialog();
        // The dialog appears only where the display type includes it, and TOP_BAR_SHOW_ALWAYS adds
        // no bar at high.
        assertEquals(List.of("dialog/bar", "-/bar", "-/bar", "-/-"), shown(always));

        MagneticAccuracyNotificationCriteria never = new MagneticAccuracyNotificationCriteria.Builder()
                .setDialogDisplayFrequency(DIALOG_SHOW_NEVER)
                .setNotificationBarDisplayFrequency(TOP_BAR_SHOW_NEVER)
                .setAccuracyDisplayType(ACCURACY_UNRELIABLE, DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR)
                .build();
        // NEVER hides both the dialog and the bar at every level, even at one set to both.
        assertEquals(List.of("-/-", "-/-", "-/-", "-/-"), shown(never));
        // The display type stays as set; only the answers of shouldShowDialog and shouldShowTopBar
        // change.
        assertTrue(never.getDisplayType(ACCURACY_UNRELIABLE) == DISPLAY_TYPE_BOTH_DIALOG_AND_TOP_BAR);
    }
}
