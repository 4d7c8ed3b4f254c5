/*
 * Checks that an option built into CustomParams before the host starts shapes the opened map
 * screen. Here, disabling the search bar leaves the search button gone.
 */
package com.calvitia.ui.map;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.CustomParams;
import com.calvitia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen's options an SDK caller sets through CustomParams before opening it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenSettingsTest {

    @Test
    public void searchBarDisabledHidesTheSearchButton() throws Exception {
        // Built before start so the map screen reads the option as it opens.
        CustomParams.newBuilder(SdkHost.app()).setEnableSearchBar(false).build();

        MapScreenHost host = MapScreenHost.startBehindLicence(1);

        assertEquals(View.GONE, host.mapFragment().requireView().findViewById(R.id.btnSearch).getVisibility());
    }
}
