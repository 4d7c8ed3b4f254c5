package com.calvitia.map.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts between density-independent pixels and screen pixels with the display's density.
 */
public class UnitsConverter {

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(float px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
