// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

/**
 * An axis-aligned box of map positions between a min and a max corner.
 *
 * <p>A min corner east of the max corner (min x greater than max x) is refused with an
 * IllegalArgumentException, which BaseMapFragment.updatePanBounds catches to retry with the corners
 * swapped. The y and z of the corners are sorted, so corners given top-left / bottom-right (as
 * CalvitiaMapBounds allows) make the same box as bottom-left / top-right.</p>
 */
public class MapBounds {
    private final MapPos min;
    private final MapPos max;

    public MapBounds(MapPos min, MapPos max) {
        if (min.getX() > max.getX()) {
            throw new IllegalArgumentException("MapBounds: min x " + min.getX() + " is greater than max x " + max.getX());
        }
        this.min = new MapPos(min.getX(), Math.min(min.getY(), max.getY()), Math.min(min.getZ(), max.getZ()));
        this.max = new MapPos(max.getX(), Math.max(min.getY(), max.getY()), Math.max(min.getZ(), max.getZ()));
    }

    /** The corner of the smallest x, y and z. */
    public MapPos getMin() {
        return min;
    }

    /** The corner of the largest x, y and z. */
    public MapPos getMax() {
        return max;
    }

    public MapPos getCenter() {
        return new MapPos((min.getX() + max.getX()) * 0.5, (min.getY() + max.getY()) * 0.5, (min.getZ() + max.getZ()) * 0.5);
    }

    /** Whether the position lies in the box, edges included; its height is not tested. */
    public boolean contains(MapPos pos) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapBounds)) return false;
        MapBounds other = (MapBounds) o;
        return min.equals(other.min) && max.equals(other.max);
    }

    @Override
    public int hashCode() {
        return 31 * min.hashCode() + max.hashCode();
    }

    @Override
    public String toString() {
        return "MapBounds [minPos=" + min + ", maxPos=" + max + "]";
    }
}
