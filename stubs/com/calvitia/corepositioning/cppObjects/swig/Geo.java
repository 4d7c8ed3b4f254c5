// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.List;

/**
 * Geometry used by the stand-in: EPSG:3857 (spherical web mercator) conversions, distances on the
 * ground, point in polygon and point to polygon distance. Mercator metres grow with latitude by
 * 1/cos(lat); ground distances divide that factor out.
 */
final class Geo {
    /** EPSG:3857 sphere radius. */
    static final double MERCATOR_RADIUS = 6378137.0;
    /** Mean earth radius for great-circle distances. */
    static final double EARTH_RADIUS = 6371008.8;

    private Geo() {
    }

    static Mercator toMercator(double latitude, double longitude) {
        double x = MERCATOR_RADIUS * Math.toRadians(longitude);
        double y = MERCATOR_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
        return new Mercator(x, y, 0);
    }

    static LatLng toLatLng(double x, double y) {
        double longitude = Math.toDegrees(x / MERCATOR_RADIUS);
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(y / MERCATOR_RADIUS)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }

    /** Mercator metres per metre on the ground at mercator y (1/cos(latitude)). */
    static double mercatorScale(double y) {
        return Math.cosh(y / MERCATOR_RADIUS);
    }

    static double mercatorDistance(IPoint a, IPoint b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }

    /** Metres on the ground between two mercator points (2D). */
    static double groundDistance(IPoint a, IPoint b) {
        return mercatorDistance(a, b) / mercatorScale((a.getY() + b.getY()) / 2);
    }

    /** Haversine distance in metres. */
    static double greatCircleDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Even-odd rule; false for fewer than three vertices. */
    static boolean isPointInPolygon(IPoint p, List<? extends IPoint> polygon) {
        if (p == null || polygon == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        double px = p.getX();
        double py = p.getY();
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            double xi = polygon.get(i).getX(), yi = polygon.get(i).getY();
            double xj = polygon.get(j).getX(), yj = polygon.get(j).getY();
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The point of segment a-b nearest to p. */
    static Mercator nearestOnSegment(IPoint p, IPoint a, IPoint b) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new Mercator(a.getX() + t * dx, a.getY() + t * dy);
    }

    /**
     * Ground metres from p to the polygon: 0 inside, else to the nearest edge. A single vertex
     * counts as a point; an empty polygon gives Double.MAX_VALUE.
     */
    static double groundDistanceToPolygon(IPoint p, List<? extends IPoint> polygon) {
        if (polygon == null || polygon.isEmpty()) {
            return Double.MAX_VALUE;
        }
        if (isPointInPolygon(p, polygon)) {
            return 0;
        }
        return groundDistanceToLine(p, polygon, true);
    }

    /** Ground metres from p to a polyline (closed: with the edge back to the first vertex). */
    static double groundDistanceToLine(IPoint p, List<? extends IPoint> line, boolean closed) {
        if (line == null || line.isEmpty()) {
            return Double.MAX_VALUE;
        }
        double best = groundDistance(p, line.get(0));
        int n = line.size();
        int edges = closed ? n : n - 1;
        for (int i = 0; i < edges && n > 1; i++) {
            Mercator q = nearestOnSegment(p, line.get(i), line.get((i + 1) % n));
            best = Math.min(best, groundDistance(p, q));
        }
        return best;
    }

    /** Area centroid of a polygon; the vertex mean when its area is zero. Null when empty. */
    static Mercator centroid(List<? extends IPoint> polygon) {
        if (polygon == null || polygon.isEmpty()) {
            return null;
        }
        double ox = polygon.get(0).getX();
        double oy = polygon.get(0).getY();
        double area = 0, cx = 0, cy = 0;
        int n = polygon.size();
        for (int i = 0; i < n; i++) {
            double x0 = polygon.get(i).getX() - ox, y0 = polygon.get(i).getY() - oy;
            double x1 = polygon.get((i + 1) % n).getX() - ox, y1 = polygon.get((i + 1) % n).getY() - oy;
            double cross = x0 * y1 - x1 * y0;
            area += cross;
            cx += (x0 + x1) * cross;
            cy += (y0 + y1) * cross;
        }
        if (Math.abs(area) < 1e-9) {
            double sx = 0, sy = 0;
            for (IPoint p : polygon) {
                sx += p.getX();
                sy += p.getY();
            }
            return new Mercator(sx / n, sy / n);
        }
        return new Mercator(ox + cx / (3 * area), oy + cy / (3 * area));
    }

    /** Absolute area in mercator metres squared. */
    static double area(List<? extends IPoint> polygon) {
        double area = 0;
        int n = polygon.size();
        for (int i = 0; i < n; i++) {
            IPoint a = polygon.get(i);
            IPoint b = polygon.get((i + 1) % n);
            area += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return Math.abs(area / 2);
    }

    /** Degrees clockwise from north of the direction a to b. */
    static float bearing(IPoint a, IPoint b) {
        double deg = Math.toDegrees(Math.atan2(b.getX() - a.getX(), b.getY() - a.getY()));
        return (float) ((deg + 360) % 360);
    }

    /**
     * Where segment a-b crosses the polygon's edges: the crossing nearest to a (or to b); null
     * when it crosses none.
     */
    static Mercator crossing(IPoint a, IPoint b, List<? extends IPoint> polygon, boolean nearestToA) {
        Double best = null;
        int n = polygon == null ? 0 : polygon.size();
        double rx = b.getX() - a.getX(), ry = b.getY() - a.getY();
        for (int i = 0; i < n && n > 1; i++) {
            IPoint c = polygon.get(i);
            IPoint d = polygon.get((i + 1) % n);
            double sx = d.getX() - c.getX(), sy = d.getY() - c.getY();
            double denominator = rx * sy - ry * sx;
            if (Math.abs(denominator) < 1e-12) {
                continue;
            }
            double qx = c.getX() - a.getX(), qy = c.getY() - a.getY();
            double t = (qx * sy - qy * sx) / denominator;
            double u = (qx * ry - qy * rx) / denominator;
            if (t >= 0 && t <= 1 && u >= 0 && u <= 1 && (best == null || (nearestToA ? t < best : t > best))) {
                best = t;
            }
        }
        return best == null ? null : new Mercator(a.getX() + best * rx, a.getY() + best * ry);
    }
}
