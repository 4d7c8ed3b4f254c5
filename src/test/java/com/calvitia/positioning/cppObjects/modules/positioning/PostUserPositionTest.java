/*
 * Robolectric tests for live position posts to the analytics endpoint. GPS or cellular fixes are
 * fed into the engine, positions are collected through a listener, and the bodies the test backend
 * received are checked. The tests show at most one post in five seconds, a new post from a second
 * CoreApi in the same process, and no posts once location reporting is turned off. To prove that
 * nothing was posted, a test waits until the listener has seen the fix and OkHttp's dispatcher has
 * no running or queued calls, and only then reads the count.
 */
package com.calvitia.positioning.cppObjects.modules.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.testing.SdkHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;

@RunWith(RobolectricTestRunner.class)
public class PostUserPositionTest {
    private static final String LIVE_POSITION = "/analytics/analytics/PostUserLivePosition";
    /** Web mercator points on the campus lawn, outside the buildings. */
    private static final double[] ON_THE_QUAD = {-8190760, 5700690};
    /**
     * This point is 20 mercator units east of ON_THE_QUAD at the same y, so it is a second fix
     * close to the first.
     */
    private static final double[] NEAR_THE_QUAD = {-8190740, 5700690};

    @Test
    public void positionsArePostedAtMostOnceInFiveSecondsAlsoAfterTheSdkStartsAgain() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        List<Position> positions = listen(coreApi);

        SdkHost.engine(coreApi).addGpsCellularData(latLng(ON_THE_QUAD), 5f);
        assertTrue(SdkHost.waitFor(() -> SdkHost.backend().receivedCount(LIVE_POSITION) == 1, 10_000));
        JsonObject posted = JsonParser.parseString(SdkHost.backend().received(LIVE_POSITION).get(0)).getAsJsonObject();
        // The body holds the user id from Params and a Position object. A point outside the
        // buildings is posted with propertyId 1 and buildingId -1.
        assertEquals(Params.userId, posted.get("UserUID").getAsString());
        JsonObject position = posted.getAsJsonObject("Position");
        assertEquals(1, position.get("propertyId").getAsInt());
        assertEquals(-1, position.get("buildingId").getAsInt());
        // x and y are posted in web mercator and must match the input within 0.01, so the
        // conversion in latLng round-trips through the engine.
        assertEquals(ON_THE_QUAD[0], position.get("x").getAsDouble(), 0.01);
        assertEquals(ON_THE_QUAD[1], position.get("y").getAsDouble(), 0.01);

        // The next position, within five seconds, is not posted.
        SdkHost.engine(coreApi).addGpsCellularData(latLng(NEAR_THE_QUAD), 5f);
        Dispatcher http = WebApiClient.getInstance().getOkHttpClient().dispatcher();
        // Waiting only for the backend count could pass before a late post arrives. Waiting for
        // two listener positions and an idle dispatcher means any post of the second fix would
        // already be counted.
        assertTrue(SdkHost.waitFor(() -> positions.size() == 2 && http.runningCallsCount() + http.queuedCallsCount() == 0, 10_000));
        assertEquals(1, SdkHost.backend().receivedCount(LIVE_POSITION));

        // The app ends the SDK when its last activity closes and starts it again when it is opened,
        // in the same process; more than five seconds later, the next position is posted.
        CoreApi again = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(again);
        SdkHost.engine(again).addGpsCellularData(latLng(NEAR_THE_QUAD), 5f);
        // A count of 1 again, with NEAR_THE_QUAD at index 0, relies on the backend's record
        // starting empty after the second SdkHost.coreApi() call.
        assertTrue(SdkHost.waitFor(() -> SdkHost.backend().receivedCount(LIVE_POSITION) == 1, 10_000));
        JsonObject postedAgain = JsonParser.parseString(SdkHost.backend().received(LIVE_POSITION).get(0)).getAsJsonObject();
        assertEquals(NEAR_THE_QUAD[0], postedAgain.getAsJsonObject("Position").get("x").getAsDouble(), 0.01);
    }

    @Test
    public void reportingTurnedOffDuringASessionStopsThePosts() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        List<Position> positions = listen(coreApi);

        // Reporting is switched off before the fix arrives, within a session that is already
        // licensed.
        coreApi.analyticsManager().enableLocationReporting(false);
        SdkHost.engine(coreApi).addGpsCellularData(latLng(ON_THE_QUAD), 5f);

        Dispatcher http = WebApiClient.getInstance().getOkHttpClient().dispatcher();
        // One listener position shows the fix was processed. The idle dispatcher shows no post is
        // still in flight.
        assertTrue(SdkHost.waitFor(() -> positions.size() == 1 && http.runningCallsCount() + http.queuedCallsCount() == 0, 10_000));
        assertEquals(0, SdkHost.backend().receivedCount(LIVE_POSITION));
    }

    /**
     * The list is a CopyOnWriteArrayList because the listener may add from another thread while
     * the test thread polls its size.
     */
    private static List<Position> listen(CoreApi coreApi) {
        List<Position> positions = new CopyOnWriteArrayList<>();
        coreApi.locationManager().addPositionChangeListener(positions::add);
        return positions;
    }

    /**
     * Inverse spherical web mercator: longitude is x/R in degrees, and latitude is
     * atan(sinh(y/R)). For ON_THE_QUAD, -8190760/6378137 ≈ -1.2842 rad gives ≈ -73.58°, and
     * 5700690/6378137 ≈ 0.8938 gives sinh ≈ 1.0177, whose atan is ≈ 45.50°.
     */
    private static LatLng latLng(double[] mercator) {
        // The equatorial radius in metres used by web mercator.
        double radius = 6378137.0;
        double longitude = Math.toDegrees(mercator[0] / radius);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(mercator[1] / radius)));
        return new LatLng(latitude, longitude);
    }
}
