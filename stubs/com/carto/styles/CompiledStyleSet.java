// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

import com.carto.utils.ZippedAssetPackage;

/** One named style of an asset package, as handed to a vector tile decoder. */
public class CompiledStyleSet {
    private final ZippedAssetPackage assetPackage;
    private final String styleName;

    public CompiledStyleSet(ZippedAssetPackage assetPackage, String styleName) {
        this.assetPackage = assetPackage;
        this.styleName = styleName;
    }

    @Override
    public String toString() {
        return "CompiledStyleSet [styleName=" + styleName + ", assetPackage=" + assetPackage + "]";
    }
}
