package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MathCalcTest {

    /** The south-west corner of Science Hall: map coordinates are millions of metres large. */
    private static final double X0 = -8190716.93, Y0 = 5700582.73;

    /** The polygon of the vertices (x, y) around (X0, Y0). */
    private static MercatorVector polygon(double... xy) {
        MercatorVector vertices = new MercatorVector();
        for (int i = 0; i < xy.length; i += 2) {
            vertices.add(new Mercator(X0 + xy[i], Y0 + xy[i + 1]));
        }
        return vertices;
    }

    @Test
    public void distanceIsTheStraightLineInThePlane() {
        assertEquals(5, MathCalc.distance(new Mercator(1, 2, 100), new Mercator(4, 6, -50)), 1e-9);
    }

    @Test
    public void theCentroidIsTheCentreOfTheArea() {
        // An L of a 40 x 10 m bar (centre 20, 5) and a 10 x 30 m leg (centre 5, 25): the centre of
        // its area (95 / 7 m each way), not the mean of its corners (100 / 6 m).
        Mercator centroid = MathCalc.centroid(polygon(0, 0, 40, 0, 40, 10, 10, 10, 10, 40, 0, 40));
        assertEquals(X0 + 95.0 / 7, centroid.getX(), 0.001);
        assertEquals(Y0 + 95.0 / 7, centroid.getY(), 0.001);
        // The same closed, and clockwise.
        Mercator closedClockwise = MathCalc.centroid(polygon(0, 0, 0, 40, 10, 40, 10, 10, 40, 10, 40, 0, 0, 0));
        assertEquals(X0 + 95.0 / 7, closedClockwise.getX(), 0.001);
        assertEquals(Y0 + 95.0 / 7, closedClockwise.getY(), 0.001);
        // No area: the mean of the vertices; no vertices: none.
        Mercator line = MathCalc.centroid(polygon(0, 0, 20, 20, 40, 40));
        assertEquals(X0 + 20, line.getX(), 0.001);
        assertEquals(Y0 + 20, line.getY(), 0.001);
        assertNull(MathCalc.centroid(new MercatorVector()));
        assertNull(MathCalc.centroid(null));
    }

    @Test
    public void aPlaceOnAnotherFloorOrInAnotherBuildingCountsThirtyMetresFarther() {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        Position user = new Position(1, 20, 201, -8190674, 5700618, 0, 5, 0);
        MercatorZone sameFloor = new MercatorZone(1, 20, 201, -8190664, 5700618);
        double meters = coreApi.utilities().getDistance(user, sameFloor);
        assertEquals(7.01, meters, 0.01);

        assertEquals(meters, MathCalc.distanceWithFloorPenalty(coreApi, user, sameFloor), 1e-9);
        assertEquals(meters + 30, MathCalc.distanceWithFloorPenalty(coreApi, user,
                new MercatorZone(1, 20, 202, -8190664, 5700618)), 1e-9);
        assertEquals(meters + 30, MathCalc.distanceWithFloorPenalty(coreApi, user,
                new MercatorZone(1, 10, 201, -8190664, 5700618)), 1e-9);
        // Without a position of the user there is nothing to measure from.
        assertNull(MathCalc.distanceWithFloorPenaltyFromUser(coreApi, sameFloor));
    }
}
