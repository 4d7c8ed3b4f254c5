// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.layers;

import com.carto.datasources.LocalVectorDataSource;

/** A layer showing the vector elements of a data source. */
public class VectorLayer extends Layer {
    private final LocalVectorDataSource dataSource;
    private volatile VectorElementEventListener vectorElementEventListener;

    public VectorLayer(LocalVectorDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setVectorElementEventListener(VectorElementEventListener vectorElementEventListener) {
        this.vectorElementEventListener = vectorElementEventListener;
    }

    /** Lets go of the listener; the layer is not to be used afterwards. */
    public void delete() {
        vectorElementEventListener = null;
    }
}
