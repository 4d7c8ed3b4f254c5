/*
 * Checks how distances in metres are rounded and labelled in metric and imperial units, and that a
 * distance too small to show gives null.
 */
package com.calvitia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DistanceStringHelperTest {

    @Test
    public void metricDistancesAreRoundedToMetresThenKilometres() {
        assertEquals("120 m", DistanceStringHelper.getRoundedMetricDistanceString(119.6).asString());
        // 1000 still prints in metres while 1500 prints as 2 km, so the switch to kilometres comes
        // above 1000 and kilometres are rounded to whole numbers.
        assertEquals("1000 m", DistanceStringHelper.getRoundedMetricDistanceString(1000).asString());
        assertEquals("2 km", DistanceStringHelper.getRoundedMetricDistanceString(1500).asString());
        assertNull(DistanceStringHelper.getRoundedMetricDistanceString(0.4));
    }

    @Test
    public void imperialDistancesAreRoundedToFeetThenMiles() {
        // 100 m is 328.08 ft, rounded to 328; 2000 m is about 1.24 miles and 4500 m about 2.80,
        // giving 1 and 3.
        assertEquals("328 ft", DistanceStringHelper.getRoundedImperialDistanceString(100).asString());
        assertEquals("1 miles", DistanceStringHelper.getRoundedImperialDistanceString(2000).asString());
        assertEquals("3 miles", DistanceStringHelper.getRoundedImperialDistanceString(4500).asString());
        assertNull(DistanceStringHelper.getRoundedImperialDistanceString(0.1));
        // Spoken as a measure in the singular unit.
        assertEquals("mile", DistanceStringHelper.getRoundedImperialDistanceString(2000).getUnitSingular());
        assertEquals("foot", DistanceStringHelper.getRoundedImperialDistanceString(100).getUnitSingular());
    }
}
