// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.datasources;

import com.carto.geometry.DouglasPeuckerGeometrySimplifier;
import com.carto.projections.Projection;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;

import java.util.ArrayList;
import java.util.List;

/** Vector elements held in memory, in the order they were added; an element is held at most once. */
public class LocalVectorDataSource {
    private final Projection projection;
    private final LocalSpatialIndexType spatialIndexType;
    private final List<VectorElement> elements = new ArrayList<>();
    private DouglasPeuckerGeometrySimplifier geometrySimplifier;

    public LocalVectorDataSource(Projection projection) {
        this(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_NULL);
    }

    public LocalVectorDataSource(Projection projection, LocalSpatialIndexType spatialIndexType) {
        this.projection = projection;
        this.spatialIndexType = spatialIndexType;
    }

    /** Kept for the layer's drawing; nothing is drawn here, so the held geometry is not changed. */
    public synchronized void setGeometrySimplifier(DouglasPeuckerGeometrySimplifier geometrySimplifier) {
        this.geometrySimplifier = geometrySimplifier;
    }

    /** Adds the element unless it is held already. */
    public synchronized void add(VectorElement element) {
        if (!contains(element)) {
            elements.add(element);
        }
    }

    public synchronized void addAll(VectorElementVector elementVector) {
        for (int i = 0; i < elementVector.size(); i++) {
            add(elementVector.get(i));
        }
    }

    /** Whether the element was held. */
    public synchronized boolean remove(VectorElement element) {
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) == element) {
                elements.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Whether any of the elements was held. */
    public synchronized boolean removeAll(VectorElementVector elementVector) {
        boolean removed = false;
        for (int i = 0; i < elementVector.size(); i++) {
            removed |= remove(elementVector.get(i));
        }
        return removed;
    }

    public synchronized void clear() {
        elements.clear();
    }

    /** A new vector with the held elements. */
    public synchronized VectorElementVector getAll() {
        VectorElementVector all = new VectorElementVector();
        for (VectorElement element : elements) {
            all.add(element);
        }
        return all;
    }

    /** Tells the layer that elements changed; nothing is drawn here, so it has nothing to redo. */
    public void notifyElementsChanged() {
    }

    /** Lets go of all elements; the data source is not to be used afterwards. */
    public synchronized void delete() {
        elements.clear();
        geometrySimplifier = null;
    }

    private boolean contains(VectorElement element) {
        for (VectorElement held : elements) {
            if (held == element) {
                return true;
            }
        }
        return false;
    }
}
