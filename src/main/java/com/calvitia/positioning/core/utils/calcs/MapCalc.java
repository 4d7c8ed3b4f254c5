package com.calvitia.positioning.core.utils.calcs;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;

/**
 * Conversions between geographic coordinates and the spherical Web Mercator plane (EPSG:3857) the
 * maps and the core use.
 */
public class MapCalc {
    /**
     * WGS84 semi-major axis in metres, the sphere radius of EPSG:3857.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    private MapCalc() {
    }

    /**
     * For example, (0, 0) gives (0, 0) and (0, 180) gives x = 20037508.34.
     */
    public static Mercator toMercator(double lat, double lng) {
        double x = Math.toRadians(lng) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
        return new Mercator(x, y);
    }
}
