package com.tortatix.lib.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * Status bar icon colour for pages that draw under a transparent status bar.
 */
public class SpecialBarFontUtils {

    private SpecialBarFontUtils() {
    }

    /**
     * Draws the status bar's icons and text dark when the colour resource is a dark colour (to
     * stand on a light page), light otherwise. Needs API 23; older systems keep their icons.
     */
    public static void setStatusBarDarkIcon(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean dark = ColorUtils.calculateLuminance(ContextCompat.getColor(activity, colorRes)) < 0.5;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
