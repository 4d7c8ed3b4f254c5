// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.utils;

import com.carto.graphics.Bitmap;

/** Turns Android bitmaps into map bitmaps. */
public class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
        return new Bitmap(androidBitmap);
    }
}
