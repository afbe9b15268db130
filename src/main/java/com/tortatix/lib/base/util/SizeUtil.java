/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources; dp to
 * px is handed on to DensityUtil.
 */
package com.tortatix.lib.base.util;

import android.content.Context;

/**
 * dp, sp and pixel conversions for the screen the context belongs to.
 */
public class SizeUtil {

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest dp: 100 px at
        // density 3 is 33.33 + 0.5, which gives 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so the result grows with larger
        // system text.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
