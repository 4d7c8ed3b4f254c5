/*
 * End-to-end test of assisted positioning against the SDK host's engine, with two buildings
 * loaded. The steps run in order and each relies on the position the previous one left behind.
 * First, a nearby-entity callback tied to a lifecycle owner receives offers only once that owner
 * is resumed, and receives them on the main thread. Next, the user's choice of entity, then floor,
 * then point moves the last known position. Finally, an accurate GPS fix that disagrees with the
 * user's zone asks the registered zone-change listeners. The position moves to the GPS zone only
 * after a listener's response confirms it.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.calvitia.corepositioning.cppObjects.swig.AssistPosInputType;
import com.calvitia.corepositioning.cppObjects.swig.CppEntityZoneDistance;
import com.calvitia.corepositioning.cppObjects.swig.CppGeofenceTrigger;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.corepositioning.cppObjects.swig.SelectNearbyEntityList;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.corepositioning.cppObjects.swig.ZoneChangeConfirmationResponse;
import com.calvitia.positioning.coreObjects.BuildingData;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.ZoneChangeConfirmation;
import com.calvitia.positioning.interfaces.SelectNearbyEntityListCallback;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * The user tells the SDK where they are (an entity, a floor, a point), is asked to pick a nearby
 * entity when GPS is poor in a building, and confirms zone changes that GPS suggests. Arts
 * Building (10): floors 101/102; Science Hall (20): floors 201/202.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistedPositioningImplTest {
    /**
     * Coordinate pairs given to GPS fixes and to `MercatorZone`. The cafe lies in the Arts
     * Building (10); the other three lie in the Science Hall (20), which the assertions on
     * building ids confirm.
     */
    private static final double[] ARTS_CAFE = {-8190871.0, 5700597.0};
    private static final double[] SCIENCE_CHEMISTRY_LAB = {-8190695.0, 5700600.0};
    private static final double[] SCIENCE_LECTURE_HALL = {-8190650.0, 5700600.0};
    private static final double[] SCIENCE_STUDY_ROOM = {-8190695.0, 5700635.0};

    @Test
    public void theUsersChoicesPlaceThePositionAndZoneChangesAreConfirmed() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        CalvitiaCoreApi api = (CalvitiaCoreApi) coreApi;
        AssistedPositioningImpl assisted = api.assistedPositioning();
        // Before initialisation there is no list even for a known building id.
        assertNull(assisted.getSelectNearbyEntityList(10));
        SdkHost.initializeBehindLicence(coreApi);
        loadBuilding(coreApi, 10);
        loadBuilding(coreApi, 20);

        // Poor GPS in a building: the nearby entities are offered only to a RESUMED owner, on the
        // main thread. A geofence in the Science Hall marks when the engine has handled a fix.
        Owner owner = new Owner();
        // `CREATED` is below `RESUMED`, so offers made now must not reach the callback.
        owner.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        // Copy-on-write lists because callbacks add from other threads while the test thread polls
        // them inside `waitFor`.
        List<SelectNearbyEntityList> offered = new CopyOnWriteArrayList<>();
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // The callback takes the owner, so delivery follows that owner's lifecycle state.
        assisted.setSelectNearbyEntityListCallback(new SelectNearbyEntityListCallback(owner) {
            @Override
            public void selectNearByEntity(SelectNearbyEntityList list) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                offered.add(list);
            }
        });
        List<String> marks = new CopyOnWriteArrayList<>();
        // The geofence callback records only the trigger id, so reaching "mark" once shows a fix
        // has been processed.
        api.coreGeofences().setGeofenceCallback((tag, id, entered) -> marks.add(id));
        // The trigger zone is floor -1 of building 20 at the lecture-hall point.
        api.coreGeofences().addGeofence(1, new CppGeofenceTrigger("mark",
                new MercatorZone(1, 20, -1, SCIENCE_LECTURE_HALL[0], SCIENCE_LECTURE_HALL[1]), 3));
        // A 30 m fix is followed by a 5 m fix. Once the accurate one has set off the geofence,
        // enough time has passed for a poor-fix offer to arrive; `offered` must still be empty
        // because the owner is only `CREATED`.
        fix(coreApi, SCIENCE_CHEMISTRY_LAB, 30);
        fix(coreApi, SCIENCE_LECTURE_HALL, 5);
        assertTrue(SdkHost.waitFor(() -> marks.size() == 1, 5_000));
        assertTrue(offered.isEmpty());

        owner.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        // Now resumed, a poor 30 m fix at the Arts Building cafe makes the engine offer that
        // building's nearby entities.
        fix(coreApi, ARTS_CAFE, 30);
        assertTrue(SdkHost.waitFor(() -> !offered.isEmpty(), 5_000));
        // Exactly one offer arrived, and it ran on the main looper.
        assertEquals(Arrays.asList(true), onMainThread);
        assertEquals(10, offered.get(0).getBuildingId());
        // Entity 1002 heads the list offered for the cafe point.
        assertEquals(1002, offered.get(0).getEntityZoneDistances().get(0).getEntityZone().getEntityId());

        // The user picks an entity, then a floor, then a point in the other building.
        assisted.setAssistPosSelectedNearbyEntity(new EntityZone(1, 10, 101, 1003));
        // Choosing entity 1003 in building 10 moves the position to floor 101 there. The floor
        // choice that follows changes only the floor, to 102.
        assertPositionBecomes(coreApi, 10, 101);
        assisted.setAssistPosSelectedFloor(102);
        assertPositionBecomes(coreApi, 10, 102);
        // With the user on floor 102, the building 10 list holds entities 1007 then 1006, in that
        // order.
        assertEquals(Arrays.asList(1007, 1006), entityIds(assisted.getSelectNearbyEntityList(10)));
        // A `kUser` point can move the user to another building entirely: here floor 202 of the
        // Science Hall.
        assisted.setAssistPosSelectedCurrentLocation(AssistPosInputType.kUser,
                new MercatorZone(1, 20, 202, SCIENCE_STUDY_ROOM[0], SCIENCE_STUDY_ROOM[1]));
        assertPositionBecomes(coreApi, 20, 202);

        // GPS now puts the user in the Arts Building: the listener is asked, and confirming lets GPS lead.
        List<ZoneChangeConfirmation> asked = new CopyOnWriteArrayList<>();
        // This list must stay empty: its listener is added and then removed before any zone
        // change.
        List<ZoneChangeConfirmation> askedRemoved = new CopyOnWriteArrayList<>();
        // The listener is kept in a variable so that the same object is both added and removed. A
        // second `askedRemoved::add` expression would create a different object, which removal
        // would not match.
        AssistedPositioningImpl.ZoneChangeConfirmationListener removed = askedRemoved::add;
        assisted.addZoneChangeConfirmationListener(asked::add);
        assisted.addZoneChangeConfirmationListener(removed);
        assisted.removeZoneChangeConfirmationListener(removed);
        // An accurate fix at the cafe conflicts with the user-chosen zone (1, 20, 202). The
        // request carries that as its previous zone and building 10 as its new one.
        fix(coreApi, ARTS_CAFE, 5);
        assertTrue(SdkHost.waitFor(() -> !asked.isEmpty(), 5_000));
        ZoneChangeConfirmation confirmation = asked.get(0);
        assertEquals(new Zone(1, 20, 202), confirmation.getRequest().getPrev_zone());
        assertEquals(10, confirmation.getRequest().getNew_zone().getBuildingId());
        // Until a response arrives, the user's zone is kept and GPS does not move the position.
        assertPositionBecomes(coreApi, 20, 202);
        ZoneChangeConfirmationResponse response = new ZoneChangeConfirmationResponse();
        response.setConfirmed_zone(confirmation.getRequest().getNew_zone());
        // Confirming the request's own new zone lets the next fix move the position to building
        // 10, floor 101.
        confirmation.sendResponse(response);
        fix(coreApi, ARTS_CAFE, 5);
        assertPositionBecomes(coreApi, 10, 101);
        // After confirmation the second fix at the cafe asks nobody again, and the removed
        // listener was never called.
        assertEquals(1, asked.size());
        assertTrue(askedRemoved.isEmpty());
    }

    /**
     * A lifecycle owner whose state the test sets by hand through its registry.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    private static void loadBuilding(CoreApi coreApi, int buildingId) {
        AtomicReference<BuildingData> data = new AtomicReference<>();
        // Blocks until the download callback has delivered the building, failing the test after 10
        // s.
        coreApi.buildingManager().downloadAndCache(buildingId, data::set);
        assertTrue(SdkHost.waitFor(() -> data.get() != null, 10_000));
    }

    private static void fix(CoreApi coreApi, double[] point, float accuracyMeters) throws Exception {
        SdkHost.gpsFix(coreApi, point[0], point[1], accuracyMeters);
    }

    /**
     * The result of `waitFor` is ignored on purpose. The assertions after it report the building
     * and floor actually reached when the wait runs out.
     */
    private static void assertPositionBecomes(CoreApi coreApi, int buildingId, int floorId) {
        SdkHost.waitFor(() -> {
            Position position = coreApi.locationManager().getLastKnownPosition();
            return position != null && position.getBuildingId() == buildingId && position.getFloorId() == floorId;
        }, 5_000);
        Position position = coreApi.locationManager().getLastKnownPosition();
        assertEquals(buildingId, position.getBuildingId());
        assertEquals(floorId, position.getFloorId());
    }

    /**
     * Entity ids in the list's own order, so that order can be compared.
     */
    private static List<Integer> entityIds(SelectNearbyEntityList list) {
        return list.getEntityZoneDistances().stream()
                .map(CppEntityZoneDistance::getEntityZone)
                .map(zone -> zone.getEntityId())
                .collect(Collectors.toList());
    }
}
