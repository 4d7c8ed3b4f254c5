// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.datasources;

/** How a LocalVectorDataSource indexes its elements: not at all, or in a k-d tree. */
public enum LocalSpatialIndexType {
    LOCAL_SPATIAL_INDEX_TYPE_NULL,
    LOCAL_SPATIAL_INDEX_TYPE_KDTREE
}
