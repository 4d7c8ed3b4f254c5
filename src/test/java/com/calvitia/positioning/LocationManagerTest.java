/*
 * Checks the location manager's output. Positions come from fused-provider fixes, from the
 * platform location manager when the fused provider has none, and from a simulator path set in the
 * core details. Each test initializes the SDK behind the licence, then records every listener
 * callback into thread-safe lists. It checks zone assignment, bearing, visibility and nearby
 * properties against those lists and the manager's getters. The last test shows that granted
 * features gate delivery: positions need positioning, and visibility also needs routing.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.cppObjects.modules.wireless.CalvitiaWireless;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Positions, bearing, visibility and nearby properties (CoreApi.locationManager()), from GPS fixes
 * and from the simulator path, behind the licence and its granted features.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    // Web-mercator points of the sample campus (property 1): inside Science Hall (building 20),
    // inside the Arts Building (building 10), and 6 km north of the campus.
    private static final double SCIENCE_X = -8190674, SCIENCE_Y = 5700618;
    /**
     * 171 m west of the Science Hall point and 8 m south of it.
     */
    private static final double ARTS_X = -8190845, ARTS_Y = 5700610;
    private static final double FAR_X = -8190760, FAR_Y = 5710000;
    // The two main entrances (entities 1001 and 2001), on the ground floors.
    private static final double ENTRANCES_Y = 5700584.16;
    /**
     * The two entrances are 171.21 m apart on the same y.
     */
    private static final double ARTS_ENTRANCE_X = -8190845.33, SCIENCE_ENTRANCE_X = -8190674.12;

    /**
     * Copy-on-write lists, because listeners fire off the test thread while the test reads.
     */
    private final List<Position> positions = new CopyOnWriteArrayList<>();
    private final List<Position> animated = new CopyOnWriteArrayList<>();
    private final List<Boolean> visibility = new CopyOnWriteArrayList<>();
    private final List<Float> bearings = new CopyOnWriteArrayList<>();
    private final List<Set<Integer>> nearbyAdded = new CopyOnWriteArrayList<>();
    private final List<Set<Integer>> nearbyRemoved = new CopyOnWriteArrayList<>();

    /**
     * Registers one recorder per callback kind. The nearby listener is an anonymous class because
     * it has separate added and removed callbacks.
     */
    private void listen(CoreApi.LocationManager locations) {
        locations.addPositionChangeListener(positions::add);
        locations.addPositionAnimationListener(animated::add);
        locations.addPositionVisibilityChange(visibility::add);
        locations.addBearingChangeListener(bearings::add);
        locations.addNearbyPropertyChangeListener(new CoreApi.LocationManager.NearbyPropertiesChangedListener() {
            @Override
            public void onAdded(Set<Integer> propertyIds) {
                nearbyAdded.add(propertyIds);
            }

            @Override
            public void onRemoved(Set<Integer> propertyIds) {
                nearbyRemoved.add(propertyIds);
            }
        });
    }

    /**
     * The three ids are compared as one list, so a failure shows property, building and floor
     * together. A null zone fails first.
     */
    private static void assertZone(int propertyId, int buildingId, int floorId, IZone zone) {
        assertNotNull(zone);
        assertEquals(Arrays.asList(propertyId, buildingId, floorId),
                Arrays.asList(zone.getPropertyId(), zone.getBuildingId(), zone.getFloorId()));
    }

    @Test
    public void gpsFixesPlaceTheUserInTheBuildingThatContainsThem() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.LocationManager locations = coreApi.locationManager();
        listen(locations);

        // The fused provider reports a fix in Science Hall: its ground (default) floor.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(SCIENCE_X, SCIENCE_Y, 5));
        assertTrue(SdkHost.waitFor(() -> locations.getLastKnownPosition() != null, 5_000));
        // One fix gives exactly one position event.
        assertEquals(1, positions.size());
        assertZone(1, 20, 201, positions.get(0));
        assertEquals(SCIENCE_X, positions.get(0).getX(), 0.01);
        assertEquals(SCIENCE_Y, positions.get(0).getY(), 0.01);
        assertZone(1, 20, 201, locations.getCurrentUserZone());
        assertTrue(locations.hasInit());
        // Visibility and nearby properties arrive separately from the position, so they have their
        // own wait.
        assertTrue(SdkHost.waitFor(() -> !visibility.isEmpty() && !nearbyAdded.isEmpty(), 5_000));
        assertEquals(Collections.singletonList(true), visibility);
        assertTrue(locations.getLastPositionVisibility());
        assertEquals(Collections.singletonList(Collections.singleton(1)), nearbyAdded);
        assertEquals(Collections.singleton(1), locations.getNearbyProperties());

        // Walking west into the Arts Building.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(ARTS_X, ARTS_Y, 5));
        assertTrue(SdkHost.waitFor(() -> positions.size() == 2 && !bearings.isEmpty(), 5_000));
        assertZone(1, 10, 101, positions.get(1));
        // Trace: dx = -171, dy = -8, so the bearing clockwise from north is 270 − atan(8/171) in
        // degrees, 270 − 2.7 = 267.3.
        assertEquals(267.3, bearings.get(0), 1);
        assertEquals(bearings.get(0), locations.getLastKnownBearing());

        // The fused provider has no fix: the SDK turns to the platform's location manager, whose
        // next fix is far off campus.
        SdkHost.deliverFusedLocation(coreApi, null);
        LocationManager platform = (LocationManager) SdkHost.app().getSystemService(Context.LOCATION_SERVICE);
        // The Robolectric shadow injects the platform fix that the SDK falls back to.
        shadowOf(platform).simulateLocation(SdkHost.locationAt(FAR_X, FAR_Y, 5));
        assertTrue(SdkHost.waitFor(() -> positions.size() == 3 && visibility.size() == 2
                && !nearbyRemoved.isEmpty(), 5_000));
        // Off campus, property, building and floor are all -1.
        assertZone(-1, -1, -1, positions.get(2));
        assertEquals(Arrays.asList(true, false), visibility);
        assertFalse(locations.getLastPositionVisibility());
        // Property 1 is reported removed once, so the nearby set is empty again.
        assertEquals(Collections.singletonList(Collections.singleton(1)), nearbyRemoved);
        assertTrue(locations.getNearbyProperties().isEmpty());
    }

    @Test
    public void aBearingChangeReachesEveryBearingListener() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.LocationManager locations = coreApi.locationManager();
        List<Float> otherBearings = new CopyOnWriteArrayList<>();
        // Two bearing listeners are registered to show that every registered listener is called,
        // not just the first.
        locations.addBearingChangeListener(bearings::add);
        locations.addBearingChangeListener(otherBearings::add);

        // Walking west from Science Hall into the Arts Building.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(SCIENCE_X, SCIENCE_Y, 5));
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(ARTS_X, ARTS_Y, 5));
        assertTrue(SdkHost.waitFor(() -> !bearings.isEmpty() && !otherBearings.isEmpty(), 5_000));
        // Both listeners must see the same first bearing.
        assertEquals(bearings.get(0), otherBearings.get(0));
    }

    @Test
    public void withoutFineLocationTheLatestGpsLocationIsTheNoFixMarker() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeUntilLicence(coreApi);
        // Fine location is denied only after initialization reached the licence step.
        shadowOf(SdkHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CalvitiaWireless wireless = ((CalvitiaCoreApi) coreApi).getCalvitiaPrivateApi().getCalvitiaWireless();

        // Asked off the test thread, so a call that never returns fails the test instead of hanging it.
        LatLng latest = SdkHost.await(CompletableFuture.supplyAsync(wireless::getLatestGpsLocation));
        // Latitude and longitude 0 form the marker returned when no fix is available.
        assertEquals(0, latest.getLatitude(), 0);
        assertEquals(0, latest.getLongitude(), 0);
    }

    @Test
    public void theSimulatorWalksTheUserAlongThePathOfTheDetails() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        // Each entrance sits on its building's ground floor, 101 and 201.
        MercatorZone artsEntrance = new MercatorZone(1, 10, 101, ARTS_ENTRANCE_X, ENTRANCES_Y);
        MercatorZone scienceEntrance = new MercatorZone(1, 20, 201, SCIENCE_ENTRANCE_X, ENTRANCES_Y);
        CalvitiaCoreDetail detail = new CalvitiaCoreDetail.Builder(SdkHost.app())
                .setSimulatorUserPath(Arrays.asList(artsEntrance, scienceEntrance))
                .setSimulatorWalkSpeedMultiplier(40f)
                .build();

        SdkHost.initializeBehindLicence(coreApi, detail);
        CoreApi.LocationManager locations = coreApi.locationManager();
        listen(locations);

        // 171 m at 48 m/s: a position every second, the last one at the end of the path.
        assertTrue(SdkHost.waitFor(() -> {
            Position last = locations.getLastKnownPosition();
            // The walk has ended once the last known position is inside Science Hall.
            return last != null && last.getBuildingId() == 20;
        }, 10_000));
        Position end = locations.getLastKnownPosition();
        assertZone(1, 20, 201, end);
        assertEquals(SCIENCE_ENTRANCE_X, end.getX(), 0.01);
        assertTrue(positions.size() >= 3);
        // Starting at negative infinity lets the first position pass. After that, x may never
        // decrease, because the path runs east from the Arts entrance to the Science entrance at a
        // constant y.
        double previousX = Double.NEGATIVE_INFINITY;
        for (Position position : positions) {
            assertEquals(1, position.getPropertyId());
            assertEquals(ENTRANCES_Y, position.getY(), 0.01);
            assertTrue(position.getX() >= previousX);
            previousX = position.getX();
        }
        // Animation events arrive on their own schedule, so the test waits until the last animated
        // position is also in building 20.
        assertTrue(SdkHost.waitFor(() -> !animated.isEmpty()
                && animated.get(animated.size() - 1).getBuildingId() == 20, 5_000));
        // 90 degrees is due east, the direction of the path.
        assertEquals(90, locations.getLastKnownBearing(), 0.5);
        assertTrue(locations.getLastPositionVisibility());
        assertEquals(Collections.singleton(1), locations.getNearbyProperties());
    }

    @Test
    public void positionsNeedThePositioningFeatureAndVisibilityAlsoTheRoutingFeature() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        CoreApi.LocationManager locations = coreApi.locationManager();
        listen(locations);

        // Without routing: the position comes, its visibility does not.
        SdkHost.grantFeatures("positioning", "map");
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(SCIENCE_X, SCIENCE_Y, 5));
        assertTrue(SdkHost.waitFor(() -> locations.getLastKnownPosition() != null, 5_000));
        assertZone(1, 20, 201, positions.get(0));
        assertTrue(visibility.isEmpty());
        // With no visibility event, the last visibility stays false.
        assertFalse(locations.getLastPositionVisibility());

        // Without positioning: the engine goes on (the bearing of the move comes), the position
        // reaches no listener.
        SdkHost.grantFeatures("routing", "map");
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(ARTS_X, ARTS_Y, 5));
        // The bearing of the Science-to-Arts move still arrives, so the engine processed the fix.
        assertTrue(SdkHost.waitFor(() -> !bearings.isEmpty(), 5_000));
        // No second position was delivered, and the last known position is still Science Hall.
        assertEquals(1, positions.size());
        assertZone(1, 20, 201, locations.getLastKnownPosition());
        // No animated position entered the Arts Building either.
        assertTrue(animated.stream().noneMatch(p -> p.getBuildingId() == 10));
    }
}
