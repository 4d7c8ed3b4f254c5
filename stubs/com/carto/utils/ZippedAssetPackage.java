// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.utils;

import com.carto.core.BinaryData;

/** A package of style assets given as the bytes of a zip file (the app reads it from its assets). */
public class ZippedAssetPackage {
    private BinaryData zipData;

    public ZippedAssetPackage(BinaryData zipData) {
        this.zipData = zipData;
    }

    /** Lets go of the package's bytes; it is not to be used afterwards. */
    public void delete() {
        zipData = null;
    }

    @Override
    public String toString() {
        return "ZippedAssetPackage [" + (zipData == null ? "deleted" : zipData.getData().length + " bytes") + "]";
    }
}
