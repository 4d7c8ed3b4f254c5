// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectorelements;

import com.carto.core.StringVariantMap;
import com.carto.geometry.Geometry;

/**
 * An element drawn on a vector layer, with its metadata and visibility. Nothing is drawn here, so a
 * change needs no notice to reach a data source.
 */
public abstract class VectorElement {
    private StringVariantMap metaData = new StringVariantMap();
    private volatile boolean visible = true;

    VectorElement() {
    }

    public abstract Geometry getGeometry();

    public StringVariantMap getMetaData() {
        return metaData;
    }

    public void setMetaData(StringVariantMap metaData) {
        this.metaData = metaData;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Nothing is drawn, so nothing is redone. */
    public void notifyElementChanged() {
    }

    /** Ends the element's use. */
    public void delete() {
    }
}
