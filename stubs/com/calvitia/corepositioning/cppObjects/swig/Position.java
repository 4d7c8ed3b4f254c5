// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/**
 * A user position: zone ids, mercator point, accuracy (metres on the ground), accuracy in mercator
 * metres, the variances that go with it (mercator metres squared) and the unix time in ms.
 */
public class Position implements IMercatorZone {
    private final int propertyId;
    private final int buildingId;
    private final int floorId;
    private final double x;
    private final double y;
    private final double z;
    private final float accuracy;
    private final float mercatorAccuracy;
    private final double timestamp;
    private final float varX;
    private final float varY;
    private final float covXY;

    public Position(Position other) {
        this.propertyId = other.propertyId;
        this.buildingId = other.buildingId;
        this.floorId = other.floorId;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.accuracy = other.accuracy;
        this.mercatorAccuracy = other.mercatorAccuracy;
        this.timestamp = other.timestamp;
        this.varX = other.varX;
        this.varY = other.varY;
        this.covXY = other.covXY;
    }

    /**
     * Accuracy is in metres on the ground; the mercator accuracy and the (circular) variances are
     * derived from it at this latitude.
     */
    public Position(int propertyId, int buildingId, int floorId, double x, double y, double z, float accuracy, double timestamp) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.accuracy = accuracy;
        this.mercatorAccuracy = (float) (accuracy * Geo.mercatorScale(y));
        this.timestamp = timestamp;
        this.varX = mercatorAccuracy * mercatorAccuracy;
        this.varY = varX;
        this.covXY = 0f;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    /** Metres on the ground. */
    public float getAccuracy() {
        return accuracy;
    }

    /** The accuracy in mercator metres at this latitude. */
    public float getMercatorAccuracy() {
        return mercatorAccuracy;
    }

    /** Unix time in ms. */
    public double getTimestamp() {
        return timestamp;
    }

    public float getVarX() {
        return varX;
    }

    public float getVarY() {
        return varY;
    }

    public float getCovXY() {
        return covXY;
    }

    @Override
    public String toString() {
        return propertyId + ":" + buildingId + ":" + floorId + "(" + x + "," + y + "," + z + ") +-" + accuracy + "m @" + (long) timestamp;
    }
}
