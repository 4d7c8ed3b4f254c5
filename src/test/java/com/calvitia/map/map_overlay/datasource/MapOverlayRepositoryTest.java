/*
 * Runs the overlay repository against the SdkHost test backend. Plotting property 1 draws its
 * overlays into that property's overlay layer after one request to the backend. Later calls to
 * getPropertyMapOverlays are answered with no new request. With MapParams.enableMapOverlayFeature
 * off the repository hands back an empty list; the flag is restored in a finally block because
 * MapParams is static.
 */
package com.calvitia.map.map_overlay.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.carto.graphics.Color;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.map_overlay.MapOverlayItem;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.views.MapParams;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * The map's overlays of the sample campus: fetched once from the backend, kept in the cache and
 * drawn with the property.
 */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayRepositoryTest {
    /**
     * The path of the overlay endpoint, matched as a substring of the logged requests.
     */
    private static final String OVERLAYS = "/overlays/api/v2/mapOverlays";

    /**
     * getPropertyMapOverlays answers through a callback. The future turns that answer into a value
     * the test can wait for while simulated time passes.
     */
    private static List<String> tooltips(MapOverlayRepository repository) {
        CompletableFuture<List<MapOverlayItem>> overlays = new CompletableFuture<>();
        repository.getPropertyMapOverlays(1, overlays::complete);
        // Only tooltips are compared, in the order the repository returns them.
        return SdkHost.awaitWhileTimePasses(overlays).stream().map(MapOverlayItem::getTooltip).collect(Collectors.toList());
    }

    @Test
    public void overlaysAreFetchedOnceCachedAndDrawnWithTheProperty() throws Exception {
        CalvitiaMapApi mapApi = SdkHost.mapBehindLicence(SdkHost.coreApi());

        SdkHost.plotProperty(mapApi, 1);

        // The fair on the Quad and the works in the Arts Building, each a polygon and its label.
        VectorElementMapLayer overlayLayer = mapApi.mapView().layers().getPropertyLayer(1).getOverlayLayer();
        // Four elements are two overlays, each a polygon followed by its label. Drawing is
        // asynchronous, so the count is polled.
        assertTrue(SdkHost.waitWhileTimePasses(() -> overlayLayer.getAll().size() == 4, 5_000));
        VectorElementVector drawn = overlayLayer.getAll();
        // Each logged request is a method, a space, then the path. The part after the first space
        // keeps the path and query, so exactly one request with property=1 is expected.
        assertEquals(Arrays.asList("/overlays/api/v2/mapOverlays?property=1"), SdkHost.backend().requests().stream()
                .filter(r -> r.contains(OVERLAYS)).map(r -> r.substring(r.indexOf(' ') + 1)).collect(Collectors.toList()));
        // Elements come as polygon then label for each overlay, so index 0 is the first overlay's
        // polygon and index 1 is its label.
        Color fair = ((Polygon) drawn.get(0)).getStyle().getColor();
        assertEquals(Arrays.asList(76, 175, 80, 102), Arrays.asList((int) fair.getR(), (int) fair.getG(), (int) fair.getB(), (int) fair.getA()));
        assertTrue(drawn.get(1).toString().contains("Spring Fair on the Quad"));

        // Asked again, the repository answers from its cache.
        assertEquals(Arrays.asList("Spring Fair on the Quad", "Renovation works in Room A102"),
                tooltips(mapApi.mapOverLayRepository()));
        // Still one request: the second list was answered from the cache.
        assertEquals(1, SdkHost.backend().requestCount(OVERLAYS));

        // With the feature off there are none.
        MapParams.enableMapOverlayFeature.set(false);
        // The finally block puts the flag back even if the assertion fails, since the static flag
        // would otherwise carry into other tests.
        try {
            assertEquals(Arrays.asList(), tooltips(mapApi.mapOverLayRepository()));
        } finally {
            MapParams.enableMapOverlayFeature.set(true);
        }
    }
}
