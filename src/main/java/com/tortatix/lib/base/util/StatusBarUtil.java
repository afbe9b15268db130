/*
 * Two helpers that change how the activity window draws its status bar: one with a solid colour
 * from a resource, one fully transparent with the content laid out beneath it.
 */
package com.tortatix.lib.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Status bar colouring.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar with a colour resource.
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flags are changed first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This replaces every system UI flag, including the light status bar flag, so icon colour
        // changes must be made after this call.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
