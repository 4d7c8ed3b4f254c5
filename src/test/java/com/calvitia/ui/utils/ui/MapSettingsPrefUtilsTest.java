/*
 * Checks that the tag display setting defaults to false, is stored on save, is passed to the
 * listener, and can be read back by a fresh instance.
 */
package com.calvitia.ui.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapSettingsPrefUtilsTest {

    @Test
    public void theTagDisplaySettingIsStoredAndReportedToTheListener() {
        List<Boolean> heard = new ArrayList<>();
        MapSettingsPrefUtils prefs = new MapSettingsPrefUtils(SdkHost.app(), heard::add);
        assertFalse(prefs.getTagDisplaySetting());

        prefs.saveTagDisplaySetting(true);

        assertTrue(prefs.getTagDisplaySetting());
        // Exactly one callback, carrying the saved value.
        assertEquals(List.of(true), heard);
        // A second reader sees the stored value.
        assertTrue(new MapSettingsPrefUtils(SdkHost.app(), null).getTagDisplaySetting());
    }
}
