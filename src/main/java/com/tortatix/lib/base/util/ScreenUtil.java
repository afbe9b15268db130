package com.tortatix.lib.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
