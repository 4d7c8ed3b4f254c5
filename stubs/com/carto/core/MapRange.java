// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

/** A closed range of floats, used for zoom ranges. */
public class MapRange {
    private final float min;
    private final float max;

    public MapRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapRange)) return false;
        MapRange other = (MapRange) o;
        return Float.compare(min, other.min) == 0 && Float.compare(max, other.max) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(min) + Float.hashCode(max);
    }

    @Override
    public String toString() {
        return "MapRange [min=" + min + ", max=" + max + "]";
    }
}
