package com.calvitia.map.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.carto.core.MapPos;
import com.carto.core.StringVariantMap;
import com.carto.core.Variant;
import com.carto.styles.PointStyleBuilder;
import com.carto.ui.ClickType;
import com.carto.ui.MapClickInfo;
import com.carto.ui.VectorElementClickInfo;
import com.carto.vectorelements.Point;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.events.MapClickEvent;
import com.calvitia.map.views.MapParams;
import com.calvitia.testing.SdkHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * How the renderer's taps become MapClickEvents: repeated taps at one spot, deselection on empty
 * map, and the delay of taps that hit nothing selectable.
 */
@RunWith(RobolectricTestRunner.class)
public class CalvitiaMapEventManagerTest {

    private CalvitiaMapEventManager events;
    private final List<MapClickEvent> clicks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        SdkHost.coreApi();
        events = new CalvitiaMapEventManager(CalvitiaMapApi.newInstance(SdkHost.app()));
        events.addMapClickListener(clicks::add);
    }

    @After
    public void tearDown() {
        events.onDestroy();
        MapParams.allowAutomatedClickProcessing.set(true);
    }


    private static VectorElementClickInfo elementTap(double x, double y, boolean selectable, Map<String, String> custom) {
        Point element = new Point(new MapPos(x, y), new PointStyleBuilder().buildStyle());
        StringVariantMap metaData = new StringVariantMap();
        metaData.set("IS_SELECTABLE", new Variant(selectable));
        custom.forEach((key, value) -> {
            metaData.set("CUSTOM_META_DATA_KEY", new Variant(key));
            metaData.set("CUSTOM_META_DATA_VALUE", new Variant(value));
        });
        element.setMetaData(metaData);
        return new VectorElementClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(x, y), element);
    }

    private List<String> clickTypes() {
        return clicks.stream().map(click -> click.getClickType().name()).collect(Collectors.toList());
    }

    @Test
    public void aTapOnEmptyMapDeselectsAndRepeatsOfItAreIgnored() {
        events.onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(100, 200)));
        // The same tap, reported again by the map or by an element under it, is dropped.
        events.onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(100, 200)));
        assertFalse(events.onVectorElementClicked(elementTap(100.0005, 200.0005, true, Map.of())));
        // The click thread delivers the tap; the repeats, had they passed, would follow it.
        SdkHost.waitFor(() -> !clicks.isEmpty(), 5_000);
        SdkHost.waitFor(() -> false, 300);
        assertEquals(List.of("CLICK_TYPE_DESELECT"), clickTypes());
        assertEquals(100, clicks.get(0).getClickLocation().getX(), 0);
        assertEquals(-1, clicks.get(0).getClickLocation().getPropertyId());

        // Without automated processing the tap keeps its own type.
        events.changeAutomatedClickProcessingState(false);
        assertFalse(events.isAutomatedClickProcessing());
        events.onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_LONG, new MapPos(100.01, 200)));
        events.onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(300, 400)));
        SdkHost.waitFor(() -> clicks.size() == 3, 5_000);
        assertEquals(List.of("CLICK_TYPE_DESELECT", "CLICK_TYPE_LONG", "CLICK_TYPE_SINGLE"), clickTypes());
    }

    @Test
    public void aTapOnNothingSelectableWaitsAndIsDroppedWhenAnotherTapFollows() {
        // Alone, it is delivered after its delay, without an entity or custom data.
        assertFalse(events.onVectorElementClicked(elementTap(10, 10, false, Map.of("room", "A1"))));
        assertTrue(SdkHost.waitWhileTimePasses(() -> clicks.size() == 1, 5_000));
        assertNull(clicks.get(0).getClickEntity());
        assertTrue(clicks.get(0).getCustomMetaData().isEmpty());

        // Superseded by the next tap within the delay: only the later one arrives.
        assertFalse(events.onVectorElementClicked(elementTap(20, 20, false, Map.of())));
        assertFalse(events.onVectorElementClicked(elementTap(30, 30, false, Map.of())));
        // Both wait the same delay, so the earlier one has been checked once the later one is in.
        SdkHost.waitWhileTimePasses(() -> clicks.size() >= 2, 5_000);
        assertEquals(2, clicks.size());
        assertEquals(30, clicks.get(1).getClickLocation().getX(), 0);

        // A selectable element is handled and delivered at once with its custom data.
        assertTrue(events.onVectorElementClicked(elementTap(40, 40, true, Map.of("room", "A1"))));
        assertTrue(SdkHost.waitFor(() -> clicks.size() == 3, 5_000));
        assertEquals(new HashMap<>(Map.of("room", "A1")), clicks.get(2).getCustomMetaData());
        assertEquals("CLICK_TYPE_SINGLE", clicks.get(2).getClickType().name());
    }
}
