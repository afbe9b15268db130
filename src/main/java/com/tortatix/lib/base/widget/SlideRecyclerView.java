/*
 * The touched row is chosen in intercept and driven in onTouchEvent. ACTION_DOWN picks the row and
 * its menu width. A horizontal move past the touch slop claims the gesture, and later moves scroll
 * that row within 0..menu width. On release the Scroller animates the row, and computeScroll
 * applies its position frame by frame. A row can only slide when its item view is a ViewGroup with
 * more than one child.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows slide left to show a menu. A row's item view is a ViewGroup whose last child
 * is the menu, laid out past the right edge; a horizontal drag scrolls the row by up to the
 * menu's width and lets go open or closed, whichever is nearer. One row is open at a time.
 */
public class SlideRecyclerView extends RecyclerView {

    private final int mTouchSlop;
    private final Scroller mScroller;
    /**
     * The row under the current or last gesture. Both the Scroller animation and closeMenu act on
     * it.
     */
    private ViewGroup mFlingView;
    private int mMenuWidth;
    private float mFirstX, mFirstY, mLastX;
    /**
     * Set once a horizontal drag has been intercepted, and cleared on release or cancel.
     */
    private boolean mIsSlide;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFirstX = mLastX = x;
                mFirstY = y;
                View touched = findChildViewUnder(x, y);
                // Touching anywhere other than the open row closes that row first, so at most one
                // row is open.
                if (mFlingView != null && touched != mFlingView && mFlingView.getScrollX() != 0) {
                    closeMenu();
                }
                mFlingView = touched instanceof ViewGroup && ((ViewGroup) touched).getChildCount() > 1 ? (ViewGroup) touched : null;
                mMenuWidth = mFlingView != null ? mFlingView.getChildAt(mFlingView.getChildCount() - 1).getWidth() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only when the row has a menu of non-zero width and the drag
                // since ACTION_DOWN is past the slop and more horizontal than vertical. Vertical
                // drags stay with the list.
                if (mFlingView != null && mMenuWidth > 0 && Math.abs(x - mFirstX) > mTouchSlop
                        && Math.abs(x - mFirstX) > Math.abs(y - mFirstY)) {
                    mIsSlide = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mIsSlide || mFlingView == null) {
            return super.onTouchEvent(e);
        }
        float x = e.getX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving left scrolls the row right, clamped to 0..mMenuWidth. Example:
                // menu 200, scrollX 50, mLastX 300, x 260 gives 90.
                int scrollX = (int) Math.max(0, Math.min(mMenuWidth, mFlingView.getScrollX() + mLastX - x));
                mFlingView.scrollTo(scrollX, 0);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int current = mFlingView.getScrollX();
                // Snaps to the nearer end over 200 ms. With a menu of 200, a release at 120 opens
                // fully and a release at 80 closes.
                int target = current >= mMenuWidth / 2 ? mMenuWidth : 0;
                mScroller.startScroll(current, 0, target - current, 0, 200);
                invalidate();
                mIsSlide = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset() && mFlingView != null) {
            mFlingView.scrollTo(mScroller.getCurrX(), 0);
            invalidate();
        }
    }

    /**
     * Closes the open row, if any, at once.
     */
    public void closeMenu() {
        if (mFlingView != null && mFlingView.getScrollX() != 0) {
            // Stopping the Scroller first keeps computeScroll from moving the row again after it
            // is reset.
            mScroller.forceFinished(true);
            mFlingView.scrollTo(0, 0);
        }
    }
}
