/*
 * Reserves a gap of mSize pixels after every adapter item except the last. The gap goes below the
 * item when mOrientation equals RecyclerView.VERTICAL and to its right for any other value. onDraw
 * paints each gap with a light grey rectangle before the items themselves are drawn.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin light-grey line between list rows: under each row for a vertical list (orientation 1),
 * right of each column for a horizontal one (0). The last row gets none.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public CustomItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // Half a dp rounded to pixels, never below 1: density 1 gives round(0.5) = 1, and density
        // 3 gives round(1.5) = 2.
        mSize = Math.max(1, Math.round(0.5f * context.getResources().getDisplayMetrics().density));
        mPaint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A view not yet bound to an adapter position gets no gap, and neither does the last item,
        // so the list ends flush.
        if (adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Works over the attached children, not adapter positions. It draws after each child
        // except the last one on screen, and only between the parent's padding edges.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == RecyclerView.VERTICAL) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mSize, mPaint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
