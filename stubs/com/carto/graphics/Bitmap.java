// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.graphics;

/** An image for markers and line textures, holding an Android bitmap. */
public class Bitmap {
    private final android.graphics.Bitmap androidBitmap;

    public Bitmap(android.graphics.Bitmap androidBitmap) {
        this.androidBitmap = androidBitmap;
    }

    public long getWidth() {
        return androidBitmap.getWidth();
    }

    public long getHeight() {
        return androidBitmap.getHeight();
    }

    /** A new bitmap scaled (filtered) to the given size in pixels; this one is left as it is. */
    public Bitmap getResizedBitmap(int width, int height) {
        return new Bitmap(android.graphics.Bitmap.createScaledBitmap(androidBitmap, width, height, true));
    }

    @Override
    public String toString() {
        return "Bitmap [" + androidBitmap.getWidth() + "x" + androidBitmap.getHeight() + "]";
    }
}
