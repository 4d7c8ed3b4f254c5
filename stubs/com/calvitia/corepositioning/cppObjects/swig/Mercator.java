// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A point in EPSG:3857 metres with a height (z, metres). */
public class Mercator implements IMercator {
    private double x;
    private double y;
    private double z;

    public Mercator() {
    }

    public Mercator(double x, double y) {
        this(x, y, 0);
    }

    public Mercator(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** A new point at the x, y, z of the given one. */
    public static Mercator clone(IMercator other) {
        return new Mercator(other.getX(), other.getY(), other.getZ());
    }

    @Override
    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    @Override
    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
