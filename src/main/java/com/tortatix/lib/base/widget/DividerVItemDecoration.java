/*
 * Reserves mHeight pixels under each list item and fills that gap with a rectangle in the given
 * color. The logic matches DividerItemDecoration. The firstLineShow flag is false unless the
 * three-argument constructor sets it, and while it is false the item at adapter position 0 gets no
 * gap and no bar.
 */
package com.tortatix.lib.base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerVItemDecoration extends RecyclerView.ItemDecoration {

    private int mColor;
    private Paint mPaint;
    private int mHeight;
    //第一条分割线是否显示
    private boolean firstLineShow;

    public DividerVItemDecoration(int color, int height, boolean firstLineShow) {
        mColor = color;
        mHeight = height;
        this.firstLineShow = firstLineShow;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    public DividerVItemDecoration(int color, int height) {
        mColor = color;
        mHeight = height;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The first adapter item gets zero offsets unless firstLineShow is true. Every other item
        // only has its bottom offset set to mHeight, e.g. 4 px for a height of 4.
        if (parent.getChildAdapterPosition(view) == 0 && !firstLineShow) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.bottom = mHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Iterates over attached children only, up to childCount minus 1. With 3 children on
        // screen, bars appear under indices 0 and 1, each from child.getBottom() down to
        // child.getBottom() plus mHeight.
        for (int i = 0; i < childCount - 1; i++) {
            if (parent.getChildAdapterPosition(parent.getChildAt(i)) == 0 && !firstLineShow) {
                continue;
            }
            final View child = parent.getChildAt(i);
            c.drawRect(left, child.getBottom(), right, child.getBottom() + mHeight, mPaint);
        }

    }
}
