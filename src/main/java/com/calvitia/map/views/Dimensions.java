package com.calvitia.map.views;

/**
 * Dimensions class which represents the scale of something measured up and across (length and width).
 */
@SuppressWarnings("WeakerAccess")
public class Dimensions {
    private int width;
    private int height;

    /**
     * Units are dp as the names say; no check rejects zero or negative sizes, and the setters let
     * a shared instance change later.
     */
    public Dimensions(int widthInDp, int heightInDp) {
        this.width = widthInDp;
        this.height = heightInDp;
    }

    public int getWidthDp() {
        return width;
    }

    public void setWidthDp(int widthInDp) {
        this.width = widthInDp;
    }

    public int getHeightDp() {
        return height;
    }

    public void setHeightDp(int heightInDp) {
        this.height = heightInDp;
    }
}
