// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import java.util.ArrayList;
import java.util.List;

/** A list of layers. */
public class LayerVector {
    private final List<Layer> layers = new ArrayList<>();

    public LayerVector() {
    }

    public void add(Layer layer) {
        layers.add(layer);
    }

    public int size() {
        return layers.size();
    }

    /** An index out of range throws IndexOutOfBoundsException. */
    public Layer get(int index) {
        return layers.get(index);
    }
}
