package com.calvitia.positioning;

import com.calvitia.corepositioning.cppObjects.swig.IMercator;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;

/**
 * Plane geometry on Web Mercator points (units are Mercator metres).
 */
public class MathCalc {
    /**
     * Added to the plane distance when the target is on another floor or in another building, as
     * the cost of changing floors. For example, a point 20 m away one floor up counts as 50 m.
     */
    private static final double FLOOR_CHANGE_PENALTY_METERS = 30.0;

    private MathCalc() {
    }

    /**
     * Straight-line distance between the two points in the plane; heights are ignored.
     */
    public static double distance(IMercator from, IMercator to) {
        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Centroid of the polygon given by its vertices (closed or not). A polygon of no area gives the
     * mean of its vertices; an empty or null one gives null. Computed relative to the first vertex,
     * since map coordinates are millions of metres large.
     */
    public static Mercator centroid(MercatorVector polygon) {
        if (polygon == null || polygon.size() == 0) {
            return null;
        }

        int size = (int) polygon.size();
        double originX = polygon.get(0).getX();
        double originY = polygon.get(0).getY();
        double twiceArea = 0;
        double cx = 0;
        double cy = 0;
        double sumX = 0;
        double sumY = 0;
        for (int i = 0; i < size; i++) {
            double x1 = polygon.get(i).getX() - originX;
            double y1 = polygon.get(i).getY() - originY;
            double x2 = polygon.get((i + 1) % size).getX() - originX;
            double y2 = polygon.get((i + 1) % size).getY() - originY;
            double cross = x1 * y2 - x2 * y1;
            twiceArea += cross;
            cx += (x1 + x2) * cross;
            cy += (y1 + y2) * cross;
            sumX += x1;
            sumY += y1;
        }

        if (Math.abs(twiceArea) < 1e-9) {
            return new Mercator(originX + sumX / size, originY + sumY / size);
        }
        return new Mercator(originX + cx / (3 * twiceArea), originY + cy / (3 * twiceArea));
    }

    /**
     * Distance from the position to the location as the SDK measures it, plus
     * {@link #FLOOR_CHANGE_PENALTY_METERS} when the location is on another floor or in another
     * building.
     */
    public static double distanceWithFloorPenalty(CoreApi coreApi, Position position, MercatorZone location) {
        double distance = coreApi.utilities().getDistance(position, location);
        if (position.getFloorId() != location.getFloorId() || position.getBuildingId() != location.getBuildingId()) {
            distance += FLOOR_CHANGE_PENALTY_METERS;
        }
        return distance;
    }

    /**
     * {@link #distanceWithFloorPenalty} from the user's last known position, or null when there is
     * none.
     */
    public static Number distanceWithFloorPenaltyFromUser(CoreApi coreApi, MercatorZone location) {
        Position position = coreApi.locationManager().getLastKnownPosition();
        if (position == null || location == null) {
            return null;
        }
        return distanceWithFloorPenalty(coreApi, position, location);
    }
}
