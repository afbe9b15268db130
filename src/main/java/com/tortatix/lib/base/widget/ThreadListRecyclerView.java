/*
 * A scrolling list that smooth-scrolls to a position and ends with that item at the top of the
 * view, not just somewhere on screen. When the target is below the visible rows, the class scrolls
 * there in two steps. It saves the target in fields, then finishes the move from
 * onScrollStateChanged once the first scroll stops.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ThreadListRecyclerView extends BounceRecyclerView {

    /**
     * Set while a scroll toward a target below the visible rows is still running. It is cleared
     * when the list goes idle.
     */
    private boolean mShouldScroll;
    private int mToPosition;

    public ThreadListRecyclerView(Context context) {
        super(context);
    }

    public ThreadListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThreadListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Adapter positions of the first and last attached children bound the visible range.
        int firstItem = getChildLayoutPosition(getChildAt(0));
        int lastItem = getChildLayoutPosition(getChildAt(getChildCount() - 1));
        if (position < firstItem) {
            super.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // The child index equals the distance from the first visible position, e.g. first 10
            // and target 13 gives child 3.
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < getChildCount()) {
                int top = getChildAt(movePosition).getTop();
                // Scrolling by the child's top offset puts that item at the top edge.
                smoothScrollBy(0, top);
            }
        } else {
            // Target is below the visible range: scroll there first, then align it to the top once idle
            super.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    @Override
    public void onScrollStateChanged(int newState) {
        super.onScrollStateChanged(newState);
        if (mShouldScroll && newState == SCROLL_STATE_IDLE) {
            mShouldScroll = false;
            // The target should now be on screen, so this call takes the middle branch and aligns
            // it to the top.
            smoothScrollToPosition(mToPosition);
        }
    }
}
