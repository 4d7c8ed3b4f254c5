/*
 * Turns GeoJSON coordinate arrays into nested lists of doubles, with one static method per
 * geometry type, each built on a simpler one. A point must hold exactly two numbers. Multi-points
 * and line strings are lists of points, and a polygon is a list of rings, each checked by
 * validateAsPolygonOrThrow. Multi-line strings and multi-polygons are lists of those. Rule
 * violations raise GeoJsonGeometryParserException, but the two multi-collection methods catch any
 * exception per member and drop that member instead of failing. A non-array element fails the
 * JsonArray cast with a ClassCastException rather than the parser exception.
 */
package com.calvitia.map.map_overlay.datasource;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonGeometryParser {
    static {
        // Registers this class with Logger.disableVerboseLogFromThisClass when the class loads,
        // before any parse method can log.
        Logger.disableVerboseLogFromThisClass(GeoJsonGeometryParser.class.getName());
    }

    /**
     * A checked exception used for every shape rule this parser enforces. The message carries the
     * offending count or points.
     */
    public static class GeoJsonGeometryParserException extends Exception {
        public GeoJsonGeometryParserException(String error) {
            super(error);
        }
    }

    /**
     * Example input
     * <pre>  [
     *                         30.123,
     *                         30.456
     *                   ]</pre>
     */
    public static ArrayList<Double> parseAsPoint(JsonArray coordinates) throws GeoJsonGeometryParserException {
        // Values are kept in the order written, so [30.123, 30.456] gives [30.123, 30.456]. A
        // third value, such as an altitude, makes the point invalid rather than being ignored. A
        // non-numeric entry throws from Gson, not as the parser exception.
        Logger.vv("parseAsPoint: coordinates=%s,  ", coordinates);
        ArrayList<Double> values = new ArrayList<>();
        if (coordinates.size() != 2) {
            throw new GeoJsonGeometryParserException("Point should have only 2 items. found " + coordinates.size());
        }
        values.add(coordinates.get(0).getAsDouble());
        values.add(coordinates.get(1).getAsDouble());

        return values;
    }

    /**
     * Example input
     * <pre> [
     *                         [ 30.123, 30.456 ],
     *                         [ 30.234, 30.678 ],
     *                         [ 30.345, 30.789 ]
     *                    ]</pre>
     */
    public static ArrayList<ArrayList<Double>> parseAsMultiPoint(JsonArray coordinates) throws GeoJsonGeometryParserException {
        Logger.vv("parseAsMultiPoint: input=%s,  ", coordinates);
        ArrayList<ArrayList<Double>> values = new ArrayList<>();
        // There is no size check, so an empty array gives an empty list. The first bad point
        // throws, and the points already parsed are discarded.
        for (JsonElement coordinate : coordinates) {
            values.add(parseAsPoint((JsonArray) coordinate));
        }
        return values;
    }

    /**
     * Example input
     * <pre>[
     *                         [ 30.0, 10.0 ],
     *                         [ 40.0, 60.0 ],
     *                         [ 50.0, 50.0 ]
     *                     ]</pre>
     */
    public static ArrayList<ArrayList<Double>> parseAsLineString(JsonArray coordinates) throws GeoJsonGeometryParserException {
        Logger.vv("parseAsLineString: input=%s,  ", coordinates);
        // Only the number of positions is checked here; each position is then checked by
        // parseAsPoint. So [[1,2]] fails here, while [[1,2],[3]] fails on its second point.
        if (coordinates.size() < 2) {
            throw new GeoJsonGeometryParserException("LineString should have 2 or more items. found " + coordinates.size());
        }
        return parseAsMultiPoint(coordinates);
    }

    /**
     * Example input
     * <pre>[
     *                         [
     *                             [ 30.0, 10.0 ],
     *                             [ 40.0, 60.0 ],
     *                             [ 50.0, 50.0 ]
     *                         ],
     *                         [
     *                             [ 0.0, 20.0 ],
     *                             [ 10.0, 70.0 ],
     *                             [ 30.0, 20.0 ],
     *                             [ 35.0, 25.0 ]
     *                         ]
     *                     ]</pre>
     */
    public static ArrayList<ArrayList<ArrayList<Double>>> parseAsMultiLineString(JsonArray coordinates) throws GeoJsonGeometryParserException {
        Logger.vv("parseAsMultiLineString: input=%s,  ", coordinates);
        ArrayList<ArrayList<ArrayList<Double>>> values = new ArrayList<>();
        for (JsonElement coordinate : coordinates) {
            try {
                // Each line string is parsed on its own. A line string with fewer than two points,
                // or one that throws any other exception, is passed to ErrorHelper.getError and
                // skipped, so the result can be shorter than the input or empty.
                values.add(parseAsLineString((JsonArray) coordinate));
            } catch (Exception e) {
                ErrorHelper.getError(e);
            }
        }
        return values;
    }

    /**
     * Example input
     * <pre>[
     *                         [
     *                               [ 30.0, 10.0 ],
     *                               [ 40.0, 40.0 ],
     *                               [ 20.0, 40.0 ],
     *                               [ 30.0, 10.0 ]
     *                         ],
     *                         [
     *                             [ 30.0, 20.0 ],
     *                             [ 35.0, 35.0 ],
     *                             [ 25.0, 35.0 ],
     *                             [ 30.0, 20.0 ]
     *                         ]
     *                     ]</pre>
     */
    public static ArrayList<ArrayList<ArrayList<Double>>> parseAsPolygon(JsonArray coordinates) throws GeoJsonGeometryParserException {
        Logger.vv("parseAsPolygon: input=%s,  ", coordinates);
        // Unlike the other entry points, null and empty input are rejected explicitly.
        if (coordinates == null) {
            throw new GeoJsonGeometryParserException("input was null");
        }
        if (coordinates.size() == 0) {
            throw new GeoJsonGeometryParserException("input was empty");
        }

        ArrayList<ArrayList<ArrayList<Double>>> values = new ArrayList<>();
        for (JsonElement coordinate : coordinates) {
            JsonArray polygonJsonArray = (JsonArray) coordinate;
            // The first invalid ring aborts the whole polygon. parseAsMultiPolygon then drops just
            // that polygon.
            validateAsPolygonOrThrow(polygonJsonArray);

            // Rings are parsed as line strings, so the closing point is kept in the output. The
            // first example ring yields four points, with the first and last both [30.0, 10.0].
            ArrayList<ArrayList<Double>> polygonPointValues = parseAsLineString(polygonJsonArray);
            values.add(polygonPointValues);
        }
        return values;
    }

    /**
     * Example input
     * <pre>
     *                 [
     *                   [
     *                     [
     *                         [ 30.0, 20.0 ],
     *                         [ 45.0, 40.0 ],
     *                         [ 10.0, 40.0 ],
     *                         [ 30.0, 20.0 ]
     *                     ]
     *                   ],
     *                   [
     *                     [
     *                         [ 15.0, 5.0 ],
     *                         [ 40.0, 10.0 ],
     *                         [ 10.0, 20.0 ],
     *                         [ 15.0, 5.0 ]
     *                     ]
     *                   ]
     *                 ]</pre>
     *
     */
    public static ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> parseAsMultiPolygon(JsonArray coordinates) throws GeoJsonGeometryParserException {
        Logger.vv("parseAsMultiPolygon: input=%s,  ", coordinates);
        ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> values = new ArrayList<>();
        for (JsonElement coordinate : coordinates) {
            try {
                // A polygon with any invalid ring is handed to ErrorHelper.getError and left out.
                // The other polygons are still returned.
                values.add(parseAsPolygon((JsonArray) coordinate));
            } catch (Exception e) {
                ErrorHelper.getError(e);
            }
        }
        return values;
    }


    /**
     * Checks one ring in three stages, each of which throws on failure: at least four positions,
     * first equal to last, and at least three distinct positions.
     */
    private static void validateAsPolygonOrThrow(JsonArray polygonJsonArray) throws GeoJsonGeometryParserException {
        Logger.vv("validateAsPolygonOrThrow: polygonJsonArray=%s,  ", polygonJsonArray);

        if (polygonJsonArray == null) {
            throw new GeoJsonGeometryParserException("polygonJsonArray was null");
        }
        // Four is the smallest closed ring: three corners plus the repeated first position.
        if (polygonJsonArray.size() < 4) {
            throw new GeoJsonGeometryParserException("polygonJsonArray must have at least 4 coordinates. found " + polygonJsonArray.size());
        }

        // check if first and last coordinate are same
        int lastIndex = polygonJsonArray.size() - 1;
        JsonArray firstCoordinateJsonArray = (JsonArray) polygonJsonArray.get(0);
        JsonArray lastCoordinateJsonArray = (JsonArray) polygonJsonArray.get(lastIndex);
        double firstCoordinateLongitude = firstCoordinateJsonArray.get(0).getAsDouble();
        double firstCoordinateLatitude = firstCoordinateJsonArray.get(1).getAsDouble();
        double lastCoordinateLongitude = lastCoordinateJsonArray.get(0).getAsDouble();
        double lastCoordinateLatitude = lastCoordinateJsonArray.get(1).getAsDouble();

        // The comparison uses exact double equality, so a closing point that differs only by
        // rounding, such as 30.0 against 30.0000001, is rejected.
        if (firstCoordinateLongitude != lastCoordinateLongitude || firstCoordinateLatitude != lastCoordinateLatitude) {
            throw new GeoJsonGeometryParserException("first and last coordinates must be same in a polygonJsonArray. found " + firstCoordinateLongitude + "," + firstCoordinateLatitude + " and " + lastCoordinateLongitude + "," + lastCoordinateLatitude);
        }


        // lets get at least 3 unique coordinates
        List<LatLng> uniqueCoordinates = new ArrayList<>();
        int i = 0;
        boolean foundMinimumThreeDistinctPoints = false;
        // Scans from the start and stops once three distinct positions are seen. For
        // [[1,1],[2,2],[1,1],[1,1]] only two distinct positions exist, so the ring is rejected
        // even though it is closed and has four entries.
        for (i = 0; i < polygonJsonArray.size(); i++) {
            JsonArray pointJsonArray = ((JsonArray) polygonJsonArray.get(i));
            LatLng geoPoint = new LatLng(pointJsonArray.get(0).getAsDouble(), pointJsonArray.get(1).getAsDouble());
            if (!uniqueCoordinates.stream().anyMatch(ll -> isSamePoint(geoPoint, ll))) {
                uniqueCoordinates.add(geoPoint);
            }
            if (uniqueCoordinates.size() >= 3) {
                foundMinimumThreeDistinctPoints = true;
                break;
            }
        }

        if (!foundMinimumThreeDistinctPoints) {
            StringBuilder polygonPoints = new StringBuilder();
            polygonPoints.append("Failed minimum 3 distinct points check. ");
            // The message lists only the distinct positions found, which here means fewer than
            // three.
            for (LatLng point : uniqueCoordinates) {
                polygonPoints.append("(").append(point.getLongitude()).append(", ").append(point.getLatitude()).append("), ");
            }

            throw new GeoJsonGeometryParserException(polygonPoints.toString());
        }
    }

    /**
     * Both components are compared with ==, with no tolerance. So 0.0 and -0.0 count as the same
     * value, while a NaN component never matches anything.
     */
    private static boolean isSamePoint(LatLng geoPoint, LatLng existingPoint) {
        return existingPoint.getLatitude() == geoPoint.getLatitude() &&
                existingPoint.getLongitude() == geoPoint.getLongitude();
    }
}
