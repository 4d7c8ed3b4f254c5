package com.calvitia.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for icons.
 */
public class IconTool {

    /**
     * Returns a copy of the icon rotated clockwise by the given degrees.
     */
    public static Bitmap rotateBitmapIcon(Bitmap icon, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
    }
}
