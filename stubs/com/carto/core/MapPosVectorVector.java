// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

import java.util.ArrayList;

/** An ordered list of position lists (the holes of a polygon). */
public class MapPosVectorVector {
    private final ArrayList<MapPosVector> items = new ArrayList<>();

    public MapPosVectorVector() {
    }

    public void add(MapPosVector poses) {
        items.add(poses);
    }

    public MapPosVector get(int i) {
        return items.get(i);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public String toString() {
        return "MapPosVectorVector " + items;
    }
}
