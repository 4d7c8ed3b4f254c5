package com.calvitia.map.models.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map follows the properties the SDK finds near the user (MapSelectionManager as the map's
 * nearby-property listener).
 */
@RunWith(RobolectricTestRunner.class)
public class MapSelectionManagerTest {

    @Test
    public void aPropertyNearTheUserOutsideAnyIsSelectedAndItsPackageFetched() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        CalvitiaMapApi mapApi = SdkHost.mapBehindLicence(coreApi);
        List<Position> positions = new CopyOnWriteArrayList<>();
        coreApi.locationManager().addPositionChangeListener(positions::add);

        // The user is on the street some 400 m east of the campus, in no property.
        SdkHost.deliverFusedLocation(coreApi, SdkHost.locationAt(-8190000, 5700640, 5));
        assertTrue(SdkHost.waitWhileTimePasses(() -> !positions.isEmpty(), 5_000));
        assertTrue(positions.get(0).getPropertyId() < 0);

        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.data().getSelectedPropertyId() == 1, 10_000));
        assertTrue(SdkHost.waitWhileTimePasses(
                () -> SdkHost.backend().requestCount("/mappackages/map-packages/1.mbtiles") == 1, 10_000));
        assertEquals(1, mapApi.data().getSelectedLocation().getPropertyId());
    }
}
