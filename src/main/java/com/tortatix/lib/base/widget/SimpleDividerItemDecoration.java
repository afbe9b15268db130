package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a strip of the given colour and height under every row but the last; the strip may start
 * a given distance in from the left, under the row's text rather than its icon.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private int mColor;
    private int mHeight;
    private int mLeftInset;
    private boolean mLastFullPadding;

    private Paint paint;

    public SimpleDividerItemDecoration(Context context, int color, int height) {
        this.mColor = color;
        this.mHeight = height;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public SimpleDividerItemDecoration(Context context, int color, int height, int leftInset) {
        this(context, color, height);
        this.mLeftInset = leftInset;
    }

    public void setPaddingLeft(int leftInset) {
        this.mLeftInset = leftInset;
    }

    /**
     * With true, the last row gets a strip too, running the full width.
     */
    public void setLastFullPadding(boolean lastFullPadding) {
        this.mLastFullPadding = lastFullPadding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + mLeftInset;
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Unless lastFullPadding is set, the last visible child is left out, so nothing is drawn
        // below it. With no children, the loop does not run.
        final int childCount = parent.getChildCount() - (mLastFullPadding ? 0 : 1);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and is mHeight pixels tall. No
            // offsets are added, so it is drawn over whatever lies there.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + mHeight;

            paint.setColor(mColor);
            boolean fullWidth = mLastFullPadding && i == parent.getChildCount() - 1;
            c.drawRect(fullWidth ? parent.getPaddingLeft() : left, top, right, bottom, paint);
        }
    }
}
