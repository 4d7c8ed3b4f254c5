/*
 * Checks that CustomMapParams.Builder.build writes its settings into the static fields of
 * MapParams. A later build with no setters resets the plain settings to their defaults. It leaves
 * the magnetic criteria, the error boundary style and the colour schemes as the earlier build set
 * them. Because all these values outlive the test, an @After method runs a build that sets the
 * lasting ones back explicitly.
 */
package com.calvitia.map.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A host's CustomMapParams reach the static MapParams the map reads when build() runs.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMapParamsTest {

    /** MapParams are static and outlive the test: the defaults are built back. */
    @After
    public void restoreDefaults() {
        // A bare build would leave these three as the test set them, so each is set explicitly
        // here.
        CustomMapParams.newBuilder().setErrorBoundaryStyle(1).setUserPositionColourScheme(3, 1)
                .setMagneticAccuracyDialogCriteria(new MagneticAccuracyNotificationCriteria()).build();
    }

    @Test
    public void buildSetsTheMapParamsAndKeepsCriteriaAndColoursOfEarlierBuilds() {
        // assertSame below checks that this exact object is stored.
        CalvitiaMapBounds campus = new CalvitiaMapBounds(new Mercator(0, 0), new Mercator(10, 10));
        MagneticAccuracyNotificationCriteria criteria = new MagneticAccuracyNotificationCriteria();
        CustomMapParams.newBuilder()
                .setEnableCompassButton(false)
                .setEnableAutomatedClickProcessingFeature(false)
                .setMapPerspective(30)
                .setBaseMapStyle(2)
                .setMapPanType(30)
                .setMapPanBounds(campus)
                .setEnableMapOverlayFeature(false)
                .setMagneticAccuracyDialogCriteria(criteria)
                .setErrorBoundaryStyle(2)
                .setUserPositionColourScheme(3, 3)
                .build();

        assertFalse(MapParams.enableCompassButton.getValue());
        assertFalse(MapParams.allowAutomatedClickProcessing.get());
        // mapPerspective and baseMapStyle are read directly as static ints. The other settings sit
        // in holders that are read with getValue or get.
        assertEquals(30, MapParams.mapPerspective);
        assertEquals(2, MapParams.baseMapStyle);
        assertEquals(Integer.valueOf(30), MapParams.restrictMapPan.getValue());
        assertSame(campus, MapParams.restrictMapBounds.getValue());
        assertFalse(MapParams.enableMapOverlayFeature.get());
        assertSame(criteria, MapParams.magneticAccuracyDialogCriteria.getValue());
        assertEquals(2, MapParams.userPositionErrBoundaryStyle);
        // setUserPositionColourScheme(3, 3) maps key 3 to 3; key 2, which was not set, reads back
        // as 2.
        assertEquals(3, MapParams.getUserPositionColourScheme(3));
        assertEquals(2, MapParams.getUserPositionColourScheme(2));

        // A later build with defaults resets the plain settings; criteria, error boundary style and
        // colour schemes it does not set stay as they were.
        CustomMapParams.newBuilder().build();
        assertTrue(MapParams.enableCompassButton.getValue());
        assertTrue(MapParams.allowAutomatedClickProcessing.get());
        // The defaults after a bare build are perspective 20, base style 1, pan type 10, no pan
        // bounds, and the overlay feature and compass button turned on.
        assertEquals(20, MapParams.mapPerspective);
        assertEquals(1, MapParams.baseMapStyle);
        assertEquals(Integer.valueOf(10), MapParams.restrictMapPan.getValue());
        assertNull(MapParams.restrictMapBounds.getValue());
        assertTrue(MapParams.enableMapOverlayFeature.get());
        // It is still the same criteria object from the first build.
        assertSame(criteria, MapParams.magneticAccuracyDialogCriteria.getValue());
        assertEquals(2, MapParams.userPositionErrBoundaryStyle);
        assertEquals(3, MapParams.getUserPositionColourScheme(3));
    }
}
