// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.vectortiles;

import com.carto.styles.CompiledStyleSet;

import java.util.HashMap;
import java.util.Map;

/** A decoder styled by a compiled style set and the style parameters set on it. */
public class MBVectorTileDecoder extends VectorTileDecoder {
    private final Map<String, String> styleParameters = new HashMap<>();
    private CompiledStyleSet compiledStyleSet;

    public MBVectorTileDecoder(CompiledStyleSet compiledStyleSet) {
        this.compiledStyleSet = compiledStyleSet;
    }

    public synchronized CompiledStyleSet getCompiledStyleSet() {
        return compiledStyleSet;
    }

    public synchronized void setCompiledStyleSet(CompiledStyleSet compiledStyleSet) {
        this.compiledStyleSet = compiledStyleSet;
    }

    /** The value last set for the parameter, or null. */
    public synchronized String getStyleParameter(String name) {
        return styleParameters.get(name);
    }

    public synchronized void setStyleParameter(String name, String value) {
        styleParameters.put(name, value);
    }

    /** Nothing is drawn or cached here, so no layer has anything to redo. */
    public void notifyDecoderChanged() {
    }

    /** Lets go of the style set and the parameters; the decoder is not to be used afterwards. */
    public synchronized void delete() {
        styleParameters.clear();
        compiledStyleSet = null;
    }
}
