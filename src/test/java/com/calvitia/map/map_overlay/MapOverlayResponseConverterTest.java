/*
 * Checks how MapOverlayResponseConverter.createElements turns one overlay item from the backend
 * into a filled polygon and a text label. The item is built from JSON with Gson. The overlay
 * helper and SQUARE are package-visible, so the dynamic-opacity test in the same package can build
 * the same overlay. The enabled flag and the two zoom stops travel in the metadata of both
 * elements. A polygon with good rings gives a pair whose first element is a Polygon; a Point
 * shape, an unclosed ring or an empty ring list gives null.
 */
package com.calvitia.map.map_overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.carto.core.StringVariantMap;
import com.carto.graphics.Color;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.Text;
import com.carto.vectorelements.VectorElement;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem;
import com.calvitia.map.map_overlay.datasource.MapOverlayResponseItem.DynamicOverlaySettings;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Overlay answers of the backend turned into a polygon and its label.
 */
@RunWith(RobolectricTestRunner.class)
public class MapOverlayResponseConverterTest {
    /** An overlay as the backend sends it, with the given shape type and rings. */
    static MapOverlayResponseItem overlay(String type, String rings, boolean dynamic) {
        // Only the shape and the dynamic flag vary between calls. The fill is #ff9800 at opacity
        // 0.5, the line is #e65100 at opacity 1, and there are zoom stops at 17 and 20. rings is
        // pasted raw as the GeoJSON coordinates, so it must already be a valid JSON array of
        // rings.
        return new Gson().fromJson("{\"_id\":\"o\",\"propertyId\":1,\"buildingId\":10,\"floorId\":101,"
                + "\"color\":\"#ff9800\",\"defaultFillOpacity\":0.5,\"lineColor\":\"#e65100\",\"defaultBorderFillOpacity\":1,"
                + "\"name\":{\"en\":\"Works\"},\"toolTipText\":{\"en\":\"Renovation works\"},"
                + "\"shape\":{\"type\":\"" + type + "\",\"coordinates\":" + rings + "},"
                + "\"dynamicOverlaySettings\":{\"enabled\":" + dynamic + ",\"zoomLevels\":["
                + "{\"value\":17,\"fillOpacity\":0.2,\"borderFillOpacity\":0.4,\"textOpacity\":0},"
                + "{\"value\":20,\"fillOpacity\":0.6,\"borderFillOpacity\":1,\"textOpacity\":1}]}}", MapOverlayResponseItem.class);
    }

    /**
     * A closed ring of five positions whose last position repeats the first, which is what the
     * parser accepts as a ring.
     */
    static final String SQUARE = "[[-73.5795,45.5002],[-73.5792,45.5002],[-73.5792,45.5004],[-73.5795,45.5004],[-73.5795,45.5002]]";

    /**
     * The channels become ints so they can be compared as one list; the casts drop any fraction.
     */
    private static List<Integer> rgba(Color color) {
        return Arrays.asList((int) color.getR(), (int) color.getG(), (int) color.getB(), (int) color.getA());
    }

    @Test
    public void aPolygonOverlayBecomesAFilledPolygonWithItsHolesAndALabel() {
        // A closed ring of four positions inside SQUARE. Given as the second ring, it becomes the
        // polygon's only hole.
        String hole = "[[-73.5794,45.5003],[-73.5793,45.5003],[-73.5793,45.50035],[-73.5794,45.5003]]";
        Pair<VectorElement, Text> elements = MapOverlayResponseConverter.createElements(
                overlay("Polygon", "[" + SQUARE + "," + hole + "]", true));

        Polygon polygon = (Polygon) elements.first;
        assertEquals(1, polygon.getHoles().size());
        // The RGB values come from the hex colour and alpha from the fill opacity: 0.5 × 255 =
        // 127.5 is stored as 127, so the fraction is dropped rather than rounded.
        assertEquals(Arrays.asList(255, 152, 0, 127), rgba(polygon.getStyle().getColor()));
        // A border opacity of 1 gives the full alpha of 255.
        assertEquals(Arrays.asList(230, 81, 0, 255), rgba(polygon.getStyle().getLineStyle().getColor()));
        // The label carries the English tooltip text.
        assertTrue(elements.second.toString().contains("Renovation works"));
        // The zoom stops travel with both elements, for the dynamic opacity.
        for (VectorElement element : Arrays.asList(polygon, elements.second)) {
            // The polygon and the label carry the same metadata. It holds the enabled flag, the
            // zoom stops as a JSON string that DynamicOverlaySettings.fromJson reads back (two
            // stops here), and IS_SELECTABLE set to false.
            StringVariantMap metaData = element.getMetaData();
            assertTrue(metaData.get("dynamicOverlaySettings.enabled").getBool());
            assertEquals(2, DynamicOverlaySettings.fromJson(metaData.get("dynamicOverlaySettings.zooms").getString()).zoomLevels.size());
            assertFalse(metaData.get("IS_SELECTABLE").getBool());
        }
    }

    @Test
    public void otherShapesAndBadPolygonsGiveNothing() {
        // createElements turns a Point shape into nothing and returns null rather than throwing.
        assertNull(MapOverlayResponseConverter.createElements(overlay("Point", "[-73.5795,45.5002]", false)));
        // The ring has four positions but the last differs from the first, so it is not closed and
        // the polygon gives null.
        assertNull(MapOverlayResponseConverter.createElements(
                overlay("Polygon", "[[[-73.5795,45.5002],[-73.5792,45.5002],[-73.5792,45.5004],[-73.5795,45.5004]]]", false)));
        // A shape with no rings at all also gives null.
        assertNull(MapOverlayResponseConverter.createElements(overlay("Polygon", "[]", false)));
    }
}
