package com.calvitia.map.models.layers;

/**
 * Holds the old and new {@link VectorElementMapLayer} of a layer update.
 */
public class MapLayerUpdate {

    private boolean hasChanged;
    private VectorElementMapLayer oldMapLayer;
    private VectorElementMapLayer newMapLayer;

    /**
     * hasChanged is stored exactly as given. Nothing here compares the old and new layer to derive
     * it, and either layer may be null.
     */
    public MapLayerUpdate(VectorElementMapLayer oldMapLayer, VectorElementMapLayer newMapLayer, boolean hasChanged) {
        this.oldMapLayer = oldMapLayer;
        this.newMapLayer = newMapLayer;
        this.hasChanged = hasChanged;
    }

    public VectorElementMapLayer getOldMapLayer() {
        return oldMapLayer;
    }

    public VectorElementMapLayer getNewMapLayer() {
        return newMapLayer;
    }

    /**
     * @return the changed flag given at construction
     */
    public boolean isHasChanged() {
        return hasChanged;
    }
}
