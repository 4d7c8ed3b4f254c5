/*
 * Checks GeoJsonGeometryParser on GeoJSON polygon coordinates parsed with Gson. parseAsPolygon
 * returns the rings as nested lists of doubles with the outer ring first. It throws
 * GeoJsonGeometryParserException on a bad ring, an empty ring list or null. parseAsMultiPolygon
 * drops a bad polygon and keeps the good ones.
 */
package com.calvitia.map.map_overlay.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Polygon coordinates of the overlays (GeoJSON), good and bad.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoJsonGeometryParserTest {
    /**
     * A closed ring of five positions. It meets each rule below: at least four positions, the
     * first equal to the last, and more than two distinct points.
     */
    private static final String SQUARE = "[[0,0],[4,0],[4,4],[0,4],[0,0]]";
    /**
     * A closed ring of four positions with three distinct points, enough to pass as a hole.
     */
    private static final String HOLE = "[[1,1],[2,1],[2,2],[1,1]]";

    /**
     * Throws if the text is not a JSON array.
     */
    private static JsonArray json(String text) {
        return JsonParser.parseString(text).getAsJsonArray();
    }

    @Test
    public void aPolygonIsItsOuterRingThenItsHoles() throws Exception {
        // Whole JSON numbers come back as doubles (0 as 0.0), so the expected lists use doubles.
        assertEquals(Arrays.asList(
                        Arrays.asList(Arrays.asList(0.0, 0.0), Arrays.asList(4.0, 0.0), Arrays.asList(4.0, 4.0),
                                Arrays.asList(0.0, 4.0), Arrays.asList(0.0, 0.0)),
                        Arrays.asList(Arrays.asList(1.0, 1.0), Arrays.asList(2.0, 1.0), Arrays.asList(2.0, 2.0),
                                Arrays.asList(1.0, 1.0))),
                GeoJsonGeometryParser.parseAsPolygon(json("[" + SQUARE + "," + HOLE + "]")));
    }

    @Test
    public void badRingsFailThePolygonAndAreDroppedFromAMultiPolygon() throws Exception {
        for (String bad : new String[]{
                "[]",                                 // no ring
                "[[[0,0],[4,0],[0,0]]]",              // fewer than four positions
                "[[[0,0],[4,0],[4,4],[0,4]]]",        // not closed
                "[[[0,0],[4,0],[0,0],[4,0],[0,0]]]",  // two distinct points only
                "[" + SQUARE + ",[[1,1],[2,1],[2,2]]]"}) { // a bad hole
            // The bad input is the assertion message, so a failing case names itself.
            assertThrows(bad, GeoJsonGeometryParser.GeoJsonGeometryParserException.class,
                    () -> GeoJsonGeometryParser.parseAsPolygon(json(bad)));
        }
        // A null array throws the parser's own exception as well.
        assertThrows(GeoJsonGeometryParser.GeoJsonGeometryParserException.class,
                () -> GeoJsonGeometryParser.parseAsPolygon(null));

        // One good polygon of two.
        assertEquals(1, GeoJsonGeometryParser.parseAsMultiPolygon(
                json("[[" + SQUARE + "],[[[0,0],[4,0],[4,4],[0,4]]]]")).size());
    }
}
