package com.calvitia.positioning.core.utils.calcs;

/**
 * Angle helpers.
 */
public class AngleCalc {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private AngleCalc() {
    }

    /**
     * The smaller angle between two angles in radians, from 0 to PI. For example, 350 and 10
     * degrees are 20 degrees apart.
     */
    public static double angleDiff(double angle1, float angle2) {
        double diff = Math.abs(angle1 - angle2) % (2 * Math.PI);
        return diff > Math.PI ? 2 * Math.PI - diff : diff;
    }

    /**
     * Weighted mean of two angles in degrees, taken on the circle so it does not jump at 360. For
     * example, weights 0.5 and 0.5 of 350 and 10 give 0, not 180. The result is in [0, 360).
     */
    public static float getWeightedAngle(double weight1, float angle1, double weight2, float angle2) {
        double rad1 = Math.toRadians(angle1);
        double rad2 = Math.toRadians(angle2);
        double x = weight1 * Math.cos(rad1) + weight2 * Math.cos(rad2);
        double y = weight1 * Math.sin(rad1) + weight2 * Math.sin(rad2);
        double degrees = Math.toDegrees(Math.atan2(y, x));
        return (float) (((degrees % 360) + 360) % 360);
    }
}
