package com.calvitia.map.map_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.carto.projections.EPSG3857;
import com.carto.projections.Projection;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.map.views.MapViewAndBaseProjectionProvider;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

/**
 * Overlay opacity that follows the zoom stops of the overlay (17: fill 0.2, border 0.4, text 0;
 * 20: fill 0.6, border 1, text 1).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicMapOverlaySettingProcessorTest {

    /** An overlay layer on a map view of its own. */
    private static VectorElementMapLayer overlayLayer() throws Exception {
        Constructor<CalvitiaMapView> constructor = CalvitiaMapView.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        CalvitiaMapView mapView = constructor.newInstance(SdkHost.app());
        Projection projection = new EPSG3857();
        return new VectorElementMapLayer.Builder(null, new MapViewAndBaseProjectionProvider() {
            @Override
            public CalvitiaMapView getMapView() {
                return mapView;
            }

            @Override
            public Projection getBaseProjection() {
                return projection;
            }
        }).setLayerName("overlays").build();
    }

    /** Fill, border and text alpha, and whether the label shows. */
    private static List<Object> alphas(Polygon polygon, Text text) {
        return Arrays.asList((int) polygon.getStyle().getColor().getA(),
                (int) polygon.getStyle().getLineStyle().getColor().getA(),
                (int) text.getStyle().getColor().getA(), text.isVisible());
    }

    @Test
    public void opacityFollowsTheZoomStopsOfDynamicOverlaysOnly() throws Exception {
        VectorElementMapLayer layer = overlayLayer();
        Pair<VectorElement, Text> works = MapOverlayResponseConverter.createElements(MapOverlayResponseConverterTest
                .overlay("Polygon", "[" + MapOverlayResponseConverterTest.SQUARE + "]", true));
        Pair<VectorElement, Text> fixed = MapOverlayResponseConverter.createElements(MapOverlayResponseConverterTest
                .overlay("Polygon", "[" + MapOverlayResponseConverterTest.SQUARE + "]", false));
        for (VectorElement element : Arrays.asList(works.first, works.second, fixed.first, fixed.second)) {
            layer.add(element);
        }
        Polygon polygon = (Polygon) works.first;
        DynamicMapOverlaySettingProcessor processor = new DynamicMapOverlaySettingProcessor();

        // Half way between the stops: half way between their opacities.
        processor.processDynamicSettingForElements(layer, 17f, 18.5f, true);
        assertTrue(SdkHost.waitFor(() -> alphas(polygon, works.second).equals(Arrays.asList(102, 178, 127, true)), 5_000));

        // Zoomed out below the first stop: its opacities, and the label (text opacity 0) hidden.
        processor.processDynamicSettingForElements(layer, 18.5f, 15f, true);
        assertTrue(SdkHost.waitFor(() -> alphas(polygon, works.second).equals(Arrays.asList(51, 102, 0, false)), 5_000));
        processor.onDestroy();

        // The overlay without dynamic settings keeps its own opacity (fill 0.5).
        assertEquals(127, ((Polygon) fixed.first).getStyle().getColor().getA());
        assertTrue(fixed.second.isVisible());
    }
}
