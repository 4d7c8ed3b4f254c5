// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

import java.util.ArrayList;

/** An ordered list of map positions (a line, or a polygon ring). */
public class MapPosVector {
    private final ArrayList<MapPos> items = new ArrayList<>();

    public MapPosVector() {
    }

    public void add(MapPos pos) {
        items.add(pos);
    }

    public MapPos get(int i) {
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
        return "MapPosVector " + items;
    }
}
