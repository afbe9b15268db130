/*
 * A ListView whose vertical overscroll is capped at a fixed distance that scales with screen
 * density, while horizontal overscroll is left to the base class.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 限制纵向过度滚动距离
 */
public class WMListView extends ListView {

    private static final int MAX_Y_OVERSCROLL_DISTANCE = 120;

    private int distance;

    public WMListView(Context context) {
        super(context);
        initWidget();
    }

    public WMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    public WMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget();
    }

    private void initWidget() {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 120 dp in pixels, truncated by the cast: density 3 gives 360, and density 2.625 gives
        // 315.
        distance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only maxOverScrollY is replaced and every other value passes through, so the base class
        // clamps vertical overscroll to distance.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, distance, isTouchEvent);
    }
}
