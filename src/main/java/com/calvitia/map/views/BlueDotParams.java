package com.calvitia.map.views;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class that contains constants for the user position display.
 */
public class BlueDotParams {
    /**
     * Use to control the style of the user position error boundary. Can be multiple constants 'or-ed' together.
     */
    @IntDef(flag = true, value = {STATIC_ERR_BOUNDARY, DYNAMIC_ERR_BOUNDARY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrBoundaryStyle {
    }

    /**
     * These are plain values, not flags like ErrBoundaryStyle, and exactly one applies. Or-ing
     * them is meaningless: BLUE_DOT | GREY_DOT is 3, which reads as RED_DOT.
     */
    @IntDef({BLUE_DOT, GREY_DOT, RED_DOT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserPositionColourScheme {
    }

    /**
     * Exactly one scenario applies. Its values 1 to 4 overlap the other constants, and with SOURCE
     * retention only lint's IntDef check keeps them apart. Nothing checks them at runtime.
     */
    @IntDef({INDOORS_LEVEL_VISIBLE, INDOORS_LEVEL_HIDDEN, OUTDOORS_ON_PROPERTY, OUTDOORS_OFF_PREMISE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserPositionScenario {
    }

    /**
     * Full area error bound representing detected sensor noise.
     */
    public static final int STATIC_ERR_BOUNDARY = 1 << 0;
    /**
     * Reduced area error bound representing estimated error from dead reckoning usage.
     */
    public static final int DYNAMIC_ERR_BOUNDARY = 1 << 1;

    // All constants below are mutually exclusive

    /**
     * Uses the Calvitia BLUE dot.
     */
    public static final int BLUE_DOT = 1;

    /**
     * Grey dot use when positioning paused.
     */
    public static final int GREY_DOT = 2;
    /**
     * Red dot style used when BlueDot is considered invalid (i.e. error from calculation is large enough) or user position Y value is too far from floor's Y value.
     */
    public static final int RED_DOT = 3;

    // All constants below are mutually exclusive
    /**
     * Used to specify scenario when user position should be visible on floor.
     */
    public static final int INDOORS_LEVEL_VISIBLE = 1;
    /**
     * Used to specify scenario when user position should be invisible on floor.
     */
    public static final int INDOORS_LEVEL_HIDDEN = 2;
    /**
     * Used to specify scenario when user position is on property but not in an indoor environment. This position should be visible on map.
     */
    public static final int OUTDOORS_ON_PROPERTY = 3;
    /**
     * Used to specify scenario when user position is outside of a property. This position should be visible on map.
     */
    public static final int OUTDOORS_OFF_PREMISE = 4;
}
