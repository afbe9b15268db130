/*
 * Sets a view's margins, converting its layout params to MarginLayoutParams when needed, and
 * returns the params applied, or null for a null view.
 */
package com.tortatix.lib.base.util;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
    public static ViewGroup.LayoutParams setViewMargin(View pView, int pLeft, int pRight, int pTop, int pBottom) {
        if (pView == null) {
            return null;
        }
        ViewGroup.LayoutParams layoutParams = pView.getLayoutParams();
        if (layoutParams == null) {
            // With no params, it uses wrap width and a 20dp height; at density 2.0 that is 40 +
            // 0.5, truncated to 40px.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (20 * pView.getContext().getResources().getDisplayMetrics().density + 0.5f));
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            // The new margin params take their width and height from the old params.
            marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        // The method takes left, right, top, bottom, but setMargins expects left, top, right,
        // bottom, so the arguments are reordered here.
        marginLayoutParams.setMargins(pLeft, pTop, pRight, pBottom);
        pView.setLayoutParams(marginLayoutParams);
        return marginLayoutParams;
    }
}
