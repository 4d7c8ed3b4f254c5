// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.datasources;

import com.carto.geometry.FeatureCollection;
import com.carto.projections.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Vector tiles made from feature collections, one per named layer. createLayer gives the next free id counting
 * from 0; a deleted id stays taken (deleting it again does nothing) until no live layer remains above it, so
 * after all layers are deleted the ids start again from 0. Using an id past the last layer throws
 * IndexOutOfBoundsException.
 */
public class GeoJSONVectorTileDataSource extends TileDataSource {

    private static final class LayerData {
        final String name;
        Projection projection;
        FeatureCollection featureCollection;

        LayerData(String name) {
            this.name = name;
        }
    }

    /** Slot i holds layer id i; null once deleted. */
    private final List<LayerData> layers = new ArrayList<>();

    public GeoJSONVectorTileDataSource(int minZoom, int maxZoom) {
        super(minZoom, maxZoom);
    }

    /** Adds an empty layer and returns its id. */
    public synchronized int createLayer(String name) {
        layers.add(new LayerData(name));
        return layers.size() - 1;
    }

    /** Replaces the features of the layer; the positions are in the given projection. */
    public synchronized void setLayerFeatureCollection(int layerIndex, Projection projection, FeatureCollection featureCollection) {
        LayerData layer = liveLayer(layerIndex);
        layer.projection = projection;
        layer.featureCollection = featureCollection;
    }

    /** The features last set on the layer, or null if none were set. */
    public synchronized FeatureCollection getLayerFeatureCollection(int layerIndex) {
        return liveLayer(layerIndex).featureCollection;
    }

    /** Removes the layer and its features. */
    public synchronized void deleteLayer(int layerIndex) {
        if (layerIndex < 0 || layerIndex >= layers.size()) {
            throw new IndexOutOfBoundsException("No layer " + layerIndex + ", there are " + layers.size());
        }
        layers.set(layerIndex, null);
        while (!layers.isEmpty() && layers.get(layers.size() - 1) == null) {
            layers.remove(layers.size() - 1);
        }
    }

    /** Removes all layers; the data source is not to be used afterwards. */
    public synchronized void delete() {
        layers.clear();
    }

    private LayerData liveLayer(int layerIndex) {
        LayerData layer = (layerIndex >= 0 && layerIndex < layers.size()) ? layers.get(layerIndex) : null;
        if (layer == null) {
            throw new IndexOutOfBoundsException("No layer " + layerIndex);
        }
        return layer;
    }
}
