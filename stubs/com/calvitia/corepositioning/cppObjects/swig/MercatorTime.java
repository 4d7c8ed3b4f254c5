// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A mercator point with the time (unix ms) it was passed. */
public class MercatorTime extends Mercator {
    private final double timestampMs;

    public MercatorTime(double x, double y, double z, double timestampMs) {
        super(x, y, z);
        this.timestampMs = timestampMs;
    }

    public double getTimestampMs() {
        return timestampMs;
    }
}
