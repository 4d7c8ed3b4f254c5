// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.components;

import com.carto.layers.Layer;
import com.carto.layers.LayerVector;

import java.util.ArrayList;
import java.util.List;

/** The map's layers in drawing order, the first at the bottom. */
public class Layers {
    private final List<Layer> layers = new ArrayList<>();
    private final Runnable drawn;

    /** drawn runs after each change of the layers, as the map view's renderer reports it drawn. */
    public Layers(Runnable drawn) {
        this.drawn = drawn;
    }

    /** Puts the layer on top. */
    public synchronized void add(Layer layer) {
        layers.add(layer);
        drawn.run();
    }

    /** Puts the layer at the index (0 = bottom); an index past the end throws IndexOutOfBoundsException. */
    public synchronized void insert(int index, Layer layer) {
        layers.add(index, layer);
        drawn.run();
    }

    /** Whether the layer was there. */
    public synchronized boolean remove(Layer layer) {
        boolean removed = layers.remove(layer);
        if (removed) {
            drawn.run();
        }
        return removed;
    }

    public synchronized int count() {
        return layers.size();
    }

    /** An index out of range throws IndexOutOfBoundsException. */
    public synchronized Layer get(int index) {
        return layers.get(index);
    }

    /** A copy of the current list. */
    public synchronized LayerVector getAll() {
        LayerVector all = new LayerVector();
        for (Layer layer : layers) {
            all.add(layer);
        }
        return all;
    }
}
