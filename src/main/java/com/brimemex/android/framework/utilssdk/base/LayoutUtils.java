/*
 * Converts between dp, sp and pixels using the display metrics of the given context's resources.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;

/**
 * 主要功能:布局相关
 */
public final class LayoutUtils {

	/**
	 * 将dip或dp值转换为px值
	 */
	public static int getPixelByDIP(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5, which becomes 28 px.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 将px值转换为dip或dp值
	 */
	public static int getDIPByPixel(Context context, int px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}


    public static int getPixelBySP(Context context, int sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // No rounding here, so 10 sp at scaledDensity 2.75 truncates to 27 px.
        return (int) (sp * scale);
    }
}
