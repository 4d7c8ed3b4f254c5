/*
 * Checks that building CustomParams writes each option into the static UiParams flags, and stores
 * the default distance unit only when none is stored yet. Because the flags are static, a second
 * build with no setters shows that they return to their defaults rather than keeping the earlier
 * values.
 */
package com.calvitia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.map.UiParams;
import com.calvitia.ui.utils.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomParamsTest {

    @Test
    public void buildPublishesTheOptionsAndTheDefaultDistanceUnitOnlyWhileUnset() {
        Context app = SdkHost.app();
        // Clearing the stored unit to NONE first lets the default given to the builder apply,
        // whatever an earlier test left stored.
        PreferenceManager.getInstance(app).setDistancePreferences(Settings.DistanceUnits.NONE);

        CustomParams.newBuilder(app)
                .setEnableTagUI(false)
                .setEnableSearchBar(false)
                .setEnableEntitySelectionView(false)
                .setEnableItinerary(false)
                .setEnablePropertyListSelection(true)
                .setShowPropertyListOnMapLaunch(true)
                .setDefaultDistanceUnit(Settings.DistanceUnits.IMPERIAL)
                .build();

        assertFalse(UiParams.enableTagUI.get());
        assertFalse(UiParams.enableSearchBar.get());
        assertFalse(UiParams.enableEntitySelectionView.get());
        assertFalse(UiParams.enableItinerary.get());
        assertTrue(UiParams.enablePropertyListSelection.get());
        // Unlike the flags above, showPropertyListOnMapLaunch is read as a plain field, not
        // through get().
        assertTrue(UiParams.showPropertyListOnMapLaunch);
        assertEquals(Settings.DistanceUnits.IMPERIAL, Settings.getDistanceUnit(app));

        // Building again restores the defaults; the unit stored before stays.
        CustomParams.newBuilder(app).setDefaultDistanceUnit(Settings.DistanceUnits.METRIC).build();

        assertTrue(UiParams.enableTagUI.get());
        assertTrue(UiParams.enableSearchBar.get());
        assertTrue(UiParams.enableEntitySelectionView.get());
        assertTrue(UiParams.enableItinerary.get());
        assertFalse(UiParams.enablePropertyListSelection.get());
        assertFalse(UiParams.showPropertyListOnMapLaunch);
        // METRIC was offered as the default, but the first build had already stored IMPERIAL, so
        // IMPERIAL stays.
        assertEquals(Settings.DistanceUnits.IMPERIAL, Settings.getDistanceUnit(app));
    }
}
