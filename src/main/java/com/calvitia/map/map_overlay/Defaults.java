package com.calvitia.map.map_overlay;

import com.carto.styles.TextStyleBuilder;
import com.calvitia.map.utils.Colours;

/**
 * Styles the overlays start from.
 */
class Defaults {
    private Defaults() {
    }

    /**
     * A new builder for an overlay label, in the default text colour; callers set their own
     * colours on it.
     */
    static TextStyleBuilder defaultTextStyleBuilder() {
        TextStyleBuilder builder = new TextStyleBuilder();
        builder.setColor(Colours.defaultTextColor());
        builder.setBorderColor(Colours.defaultTextColor());
        builder.setStrokeColor(Colours.defaultTextColor());
        return builder;
    }
}
