/*
 * A View whose measured size is always the screen width and height that ScreenUtil reports,
 * whatever the parent's measure specs allow.
 */
package com.example.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortatix.lib.base.util.ScreenUtil;

public class MaskView extends View {

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass result is replaced at once, and setMeasuredDimension satisfies
        // onMeasure's contract.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] wh = ScreenUtil.getScreenSize(getContext());
        setMeasuredDimension(wh[0], wh[1]);
    }
}
