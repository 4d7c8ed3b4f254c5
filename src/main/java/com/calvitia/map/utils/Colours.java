package com.calvitia.map.utils;

import com.carto.graphics.Color;

/**
 * Colours of the map's own drawing (routes, labels, entity fills, the error boundary).
 */
public class Colours {

    /**
     * ARGB values of the route lines: the path still ahead and the path already walked.
     */
    public static class Calvitia {
        public static final int PATH_COLOR_BLUE = 0xFF1A73E8;
        public static final int PATH_COLOR_GRAY = 0xFF9E9E9E;
    }

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private static final String DEFAULT_OVERLAY_TEXT_COLOR_HEX = "#FF333333";

    /**
     * Opaque dark grey for labels.
     */
    public static Color defaultTextColor() {
        return new Color(DEFAULT_TEXT_COLOR);
    }

    /**
     * The overlay label colour as "#AARRGGBB"; its alpha is replaced by the overlay's text opacity.
     */
    public static String defaultOverlayTextColorHex() {
        return DEFAULT_OVERLAY_TEXT_COLOR_HEX;
    }

    /**
     * The colour rgb (0xRRGGBB; any alpha byte in it is ignored) at the given opacity, 0 to 1.
     * Example: 0x0A7AFF at 0.5 gives (10, 122, 255, 127).
     */
    public static Color GetColor(int rgb, float alpha) {
        int a = Math.max(0, Math.min(255, (int) (alpha * 255)));
        return new Color((short) ((rgb >> 16) & 0xFF), (short) ((rgb >> 8) & 0xFF), (short) (rgb & 0xFF), (short) a);
    }
}
