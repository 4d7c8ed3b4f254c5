/*
 * Tests the geometry helpers that the core API's utilities expose, using fixed points on a sample
 * campus: point-in-polygon, distance from a point to a polygon, finding the property, building and
 * floor for a point, floor boundaries, ground distance from mercator points and from latitudes and
 * longitudes, and the clock. The first test calls them after SdkHost has initialised the SDK
 * behind a licence. The second calls the same methods on a core that was never initialised and
 * expects each one's unavailable answer: -1, false, null, 0, or an empty or unchanged list.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.positioning.coreObjects.ISearchable;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Geometry on the sample campus (CoreApi.utilities()).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * Radius used by latLng to undo spherical web mercator; 6378137 m is the WGS84 equatorial
     * radius.
     */
    private static final double EARTH_RADIUS = 6378137.0;
    private static final Mercator IN_SCIENCE_HALL = new Mercator(-8190674, 5700618);
    private static final Mercator IN_ARTS_BUILDING = new Mercator(-8190845, 5700610);
    private static final Mercator ON_THE_QUAD = new Mercator(-8190760, 5700600);
    private static final Mercator OFF_CAMPUS = new Mercator(-8190760, 5710000);
    /**
     * An axis-aligned rectangle spanning x -8190716.93 to -8190631.32 and y 5700582.73 to
     * 5700654.07. IN_SCIENCE_HALL (-8190674, 5700618) falls inside both ranges, while
     * IN_ARTS_BUILDING's x of -8190845 lies west of it.
     */
    private static final MercatorVector SCIENCE_HALL_OUTLINE = new MercatorVector(Arrays.asList(
            new Mercator(-8190716.93, 5700582.73), new Mercator(-8190631.32, 5700582.73),
            new Mercator(-8190631.32, 5700654.07), new Mercator(-8190716.93, 5700654.07)));

    /**
     * Inverse spherical mercator: latitude is atan(sinh(y / R)) and longitude is x / R, both
     * converted to degrees. For IN_SCIENCE_HALL, y / R is about 0.8938, giving about 45.5 degrees
     * N, and x / R is about -1.2842 rad, giving about -73.58 degrees.
     */
    private static LatLng latLng(Mercator point) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(point.getY() / EARTH_RADIUS))),
                Math.toDegrees(point.getX() / EARTH_RADIUS));
    }

    /**
     * Puts property, building and floor ids in that order, so a whole zone can be checked with one
     * assertEquals; -1 marks a level that was not found.
     */
    private static List<Integer> ids(IZone zone) {
        return Arrays.asList(zone.getPropertyId(), zone.getBuildingId(), zone.getFloorId());
    }

    @Test
    public void pointsArePlacedAndMeasuredOnTheCampus() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.Utilities utilities = coreApi.utilities();

        assertTrue(utilities.isPointInPolygon(IN_SCIENCE_HALL, SCIENCE_HALL_OUTLINE));
        assertFalse(utilities.isPointInPolygon(IN_ARTS_BUILDING, SCIENCE_HALL_OUTLINE));
        // A point inside the outline measures 0, not its distance to the nearest wall.
        assertEquals(0, utilities.getDistFromPointToPolygon(IN_SCIENCE_HALL, SCIENCE_HALL_OUTLINE), 1e-9);
        // 10 web-mercator metres east of the east wall are 7 m on the ground at 45.5 degrees N.
        assertEquals(7.01, utilities.getDistFromPointToPolygon(new Mercator(-8190621.32, 5700618),
                SCIENCE_HALL_OUTLINE), 0.01);

        // The point resolves to property 1 and building 20, but the floor stays -1 because this
        // lookup does not pick a floor.
        assertEquals(Arrays.asList(1, 20, -1), ids(utilities.findPropertyAndBuilding(IN_SCIENCE_HALL)));
        // The quad lies inside property 1 but inside no building.
        assertEquals(Arrays.asList(1, -1, -1), ids(utilities.findPropertyAndBuilding(ON_THE_QUAD)));
        // This point is about 9.4 km of mercator north of the others, so no level matches.
        assertEquals(Arrays.asList(-1, -1, -1), ids(utilities.findPropertyAndBuilding(OFF_CAMPUS)));
        assertTrue(utilities.isPointWithinFloorBoundary(IN_SCIENCE_HALL, 202));
        assertFalse(utilities.isPointWithinFloorBoundary(IN_ARTS_BUILDING, 202));
        // An unknown floor id answers false rather than failing.
        assertFalse(utilities.isPointWithinFloorBoundary(IN_SCIENCE_HALL, 999));

        // Metres on the ground, the same (within 0.2 %) from mercator points as from their latitudes
        // and longitudes.
        double betweenBuildings = utilities.getDistance(IN_ARTS_BUILDING, IN_SCIENCE_HALL);
        // The points are 171 mercator units apart in x and 8 in y, so sqrt(171² + 8²) ≈ 171.19;
        // scaled by cos(45.5°) ≈ 0.7009, that gives 119.99 m.
        assertEquals(119.99, betweenBuildings, 0.01);
        // The tolerance is 0.2 % of about 120 m, roughly 0.24 m.
        assertEquals(betweenBuildings, utilities.getDistance(latLng(IN_ARTS_BUILDING), latLng(IN_SCIENCE_HALL)),
                betweenBuildings * 0.002);
        // One degree of latitude along a meridian is 111195 m on a sphere of radius 6371 km, since
        // 2π·6371000 / 360 ≈ 111194.9.
        assertEquals(111195, utilities.getDistance(new LatLng(0, 0), new LatLng(1, 0)), 1);
        // Only checks that the timestamp is the wall clock in milliseconds, within one minute.
        assertEquals(System.currentTimeMillis(), utilities.getTimestampMs(), 60_000);
    }

    @Test
    public void beforeTheSdkIsInitialisedTheUtilitiesAnswerUnavailable() {
        CoreApi coreApi = SdkHost.coreApi();
        // No initialisation is done here, so every call below takes its unavailable branch.
        CoreApi.Utilities utilities = coreApi.utilities();
        List<SearchEntity> places = Collections.singletonList(new SearchEntity());

        assertEquals(-1, utilities.getDistance(IN_ARTS_BUILDING, IN_SCIENCE_HALL), 0);
        assertEquals(-1, utilities.getDistance(new LatLng(0, 0), new LatLng(1, 0)), 0);
        assertEquals(-1, utilities.getDistFromPointToPolygon(IN_ARTS_BUILDING, SCIENCE_HALL_OUTLINE), 0);
        assertFalse(utilities.isPointInPolygon(IN_SCIENCE_HALL, SCIENCE_HALL_OUTLINE));
        // An unavailable lookup gives null, not a zone whose ids are all -1.
        assertNull(utilities.findPropertyAndBuilding(IN_SCIENCE_HALL));
        assertFalse(utilities.isPointWithinFloorBoundary(IN_SCIENCE_HALL, 202));
        // The timestamp is 0 rather than the clock.
        assertEquals(0, utilities.getTimestampMs(), 0);
        // A non-empty query finds nothing.
        assertTrue(utilities.filterAndSortSearchables("lab", places).isEmpty());
        List<? extends ISearchable> unfiltered = utilities.filterAndSortSearchables("", places);
        // An empty query hands back the very list it was given (assertSame), not a copy.
        assertSame(places, unfiltered);
    }
}
