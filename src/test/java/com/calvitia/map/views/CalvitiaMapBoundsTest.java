/*
 * Checks CalvitiaMapBounds and MapHelper.Zooms.toMapBounds with plain Mercator points. It covers
 * the box around a set of points, its centre, the contains test, and the intersects test against
 * other boxes. toMapBounds gives null for an empty or null point list.
 */
package com.calvitia.map.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.map.utils.MapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Map bounds as the camera and the on-screen property tracking use them, and the bounds
 * MapHelper.Zooms makes around a set of points.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaMapBoundsTest {

    @Test
    public void boundsAroundPointsHoldThemAndMeetOverlappingBounds() {
        MercatorVector points = new MercatorVector();
        points.add(new Mercator(10, 40));
        points.add(new Mercator(-20, 5));
        points.add(new Mercator(30, -10));
        // Min and max are taken per axis, so a corner need not be an input point: the min (-20,
        // -10) takes x from the second point and y from the third.
        CalvitiaMapBounds bounds = MapHelper.Zooms.toMapBounds(points);

        assertEquals(-20, bounds.getMin().getX(), 0);
        assertEquals(-10, bounds.getMin().getY(), 0);
        assertEquals(30, bounds.getMax().getX(), 0);
        assertEquals(40, bounds.getMax().getY(), 0);
        // The centroid is the centre of the box, not the mean of the points: (-20 + 30) / 2 = 5
        // and (-10 + 40) / 2 = 15, while the mean of the points would be about (6.7, 11.7).
        assertEquals(5, bounds.getCentroid().getX(), 0);
        assertEquals(15, bounds.getCentroid().getY(), 0);
        // No points give no bounds, not an empty box.
        assertNull(MapHelper.Zooms.toMapBounds(new MercatorVector()));
        assertNull(MapHelper.Zooms.toMapBounds(null));

        assertTrue(bounds.contains(new Mercator(0, 0)));
        assertTrue(bounds.contains(new Mercator(29.9, 39.9)));
        // x = 31 is past the max x of 30 while y is inside, so the point is outside.
        assertFalse(bounds.contains(new Mercator(31, 0)));
        assertFalse(bounds.contains(new Mercator(0, -11)));

        // Overlap, a shared edge, and apart on one axis only.
        assertTrue(bounds.intersects(new CalvitiaMapBounds(new Mercator(25, 35), new Mercator(60, 70))));
        // The boxes touch only at the corner (30, 40) and still count as intersecting, so edges
        // are inclusive.
        assertTrue(bounds.intersects(new CalvitiaMapBounds(new Mercator(30, 40), new Mercator(60, 70))));
        // Apart on x alone is enough to miss, even though the y ranges overlap.
        assertFalse(bounds.intersects(new CalvitiaMapBounds(new Mercator(31, 0), new Mercator(60, 10))));
        // Apart on y alone, with the x ranges overlapping.
        assertFalse(bounds.intersects(new CalvitiaMapBounds(new Mercator(0, 41), new Mercator(10, 70))));
        // A box that holds this one entirely also intersects it.
        assertTrue(bounds.intersects(new CalvitiaMapBounds(new Mercator(-100, -100), new Mercator(100, 100))));
    }
}
