/*
 * Reserves a band of mHeight below every item that the callback reports as the last of its time
 * group. onDraw paints that band light grey underneath the items.
 */
package com.tortatix.lib.base.widget.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.widget.sticky.StickySectionDecoration;

/**
 * Leaves a grey band of the given height under the last row of each time group.
 */
public class GroupTimeDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Tells which adapter positions end a group. It is asked about every laid-out row on each
     * offset and draw pass.
     */
    private final StickySectionDecoration.StickySelectionCallback mCallback;
    private final int mHeight;
    private final Paint mPaint;

    public GroupTimeDividerItemDecoration(StickySectionDecoration.StickySelectionCallback callback, int height) {
        mCallback = callback;
        mHeight = height;
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#F5F6F7"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no band, and the
        // callback is not asked about them.
        outRect.bottom = position != RecyclerView.NO_POSITION && mCallback.isLastViewInGroup(position) ? mHeight : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && mCallback.isLastViewInGroup(position)) {
                // The band fills the offset that getItemOffsets reserved, from the child's bottom
                // edge across the list's inner width.
                int top = child.getBottom();
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }
}
