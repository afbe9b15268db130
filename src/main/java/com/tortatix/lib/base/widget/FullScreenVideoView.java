/*
 * A VideoView that always measures itself at the screen width and height from
 * ScreenUtil.getScreenSize. It ignores both the parent's measure specs and the video's size.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.tortatix.lib.base.util.ScreenUtil;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure is never called, so VideoView's aspect-ratio sizing does not apply.
        int[] wh = ScreenUtil.getScreenSize(getContext());
        setMeasuredDimension(wh[0], wh[1]);
    }
}
