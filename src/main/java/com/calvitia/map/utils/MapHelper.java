package com.calvitia.map.utils;

import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.map.views.CalvitiaMapBounds;

/**
 * Camera helpers: bounds around a set of points, and the tilts the camera uses.
 */
public class MapHelper {

    public static class Zooms {
        /**
         * The smallest box holding every point: min is the south-west corner and max the
         * north-east corner. Null for a null or empty vector.
         */
        public static CalvitiaMapBounds toMapBounds(MercatorVector points) {
            if (points == null || points.isEmpty()) {
                return null;
            }
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (int i = 0; i < points.size(); i++) {
                Mercator point = points.get(i);
                minX = Math.min(minX, point.getX());
                minY = Math.min(minY, point.getY());
                maxX = Math.max(maxX, point.getX());
                maxY = Math.max(maxY, point.getY());
            }
            return new CalvitiaMapBounds(new Mercator(minX, minY), new Mercator(maxX, maxY));
        }
    }

    /**
     * Camera tilts in degrees, as the map view takes them: 90 looks straight down, smaller values
     * look towards the horizon.
     */
    public static class Tilts {
        private static final float DEFAULT = 90f;
        private static final float NAVIGATION_MODE = 60f;
        private static final float NAV_NOT_TILTED_FAR_ENOUGH = 70f;
        private static final float TILTED_TOO_FAR = 70f;

        /**
         * Straight down, the tilt when not navigating.
         */
        public static float getDefault() {
            return DEFAULT;
        }

        /**
         * The tilt while navigating, looking ahead along the route.
         */
        public static float getNavigationMode() {
            return NAVIGATION_MODE;
        }

        /**
         * While navigating, a tilt at or above this is too close to straight down and is set to
         * the navigation tilt.
         */
        public static float getNavNotTiltedFarEnough() {
            return NAV_NOT_TILTED_FAR_ENOUGH;
        }

        /**
         * When not navigating, a tilt at or below this is set back to the default.
         */
        public static float getTiltedTooFar() {
            return TILTED_TOO_FAR;
        }
    }
}
