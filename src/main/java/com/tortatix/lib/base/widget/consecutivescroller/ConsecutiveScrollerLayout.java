/*
 * Measures each visible child at the full inner width and, unless it states an exact height, at
 * unlimited height. It then stacks the children and records their sum as contentHeight. Scrolling
 * is this view's own scrollY, which the overridden scrollTo keeps within 0..maxScrollY; drags,
 * flings and layout all go through it. A vertical move past the touch slop is taken from the
 * children. onTouchEvent then follows the finger and hands a fast release to the OverScroller,
 * whose positions computeScroll applies each frame.
 */
package com.tortatix.lib.base.widget.consecutivescroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Stacks its children from top to bottom and scrolls them as one page. Each child gets its whole
 * content height (a web view showing a message is as tall as the message), so a mail's header, body
 * and attachments read as one continuous page. When a child's content changes height, call
 * checkLayoutChange().
 */
public class ConsecutiveScrollerLayout extends ViewGroup {

    public interface OnScrollChangeListener {
        void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollY);
    }

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Visible children plus vertical padding, set in onMeasure. maxScrollY and the scroll range
     * read it, so they are current only after a measure pass.
     */
    private int contentHeight;
    private OnScrollChangeListener scrollChangeListener;

    public ConsecutiveScrollerLayout(Context context) {
        this(context, null);
    }

    public ConsecutiveScrollerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnVerticalScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    /**
     * Lays the children out again after one of them changed its content height, keeping the
     * scroll position inside the new range.
     */
    public void checkLayoutChange() {
        // Remeasuring refreshes contentHeight. onLayout then pulls scrollY back if the content got
        // shorter.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int total = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // An lp.height of 0 or more is exact. wrap_content and match_parent both become
            // UNSPECIFIED, so the child reports its full content height. Example: padding 10 and
            // 10 with children of 100 and 250 give contentHeight 370.
            int childHeight = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : free;
            child.measure(childWidth, childHeight);
            total += child.getMeasuredHeight();
        }
        contentHeight = total;
        // The view grows to its content only when the height is UNSPECIFIED. Otherwise it takes
        // the offered size and scrolls the rest.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? total : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // With a view 300 high, a contentHeight of 370 allows scrolling to 70. If the content
        // shrinks to 320, a scrollY of 70 drops to 20.
        if (getScrollY() > maxScrollY()) {
            scrollTo(0, maxScrollY());
        }
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is always forced to 0, and y is clamped, so scrollBy and the flinger cannot set an
        // offset past either end of the content.
        super.scrollTo(0, Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(this, l, t, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // A down during a running fling counts as a drag at once, so the touch that stops
                // the fling is not passed to a child.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // lastY restarts where the slop was crossed, so the first scroll step does not
                    // jump by the slop distance.
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger up means content down: moving from y 500 to 480 scrolls by 20.
                scrollBy(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFling) {
                    // The velocity is negated because a downward finger speed must lower scrollY.
                    // The fling is bounded to 0..maxScrollY and starts only above the minimum
                    // fling speed.
                    scroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScrollY());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // ACTION_UP also falls through to here, so the tracker is recycled when a gesture
                // ends with up or cancel and obtained again on the next event.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the flinger's current position and asks for another frame until
            // the fling finishes.
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // onMeasure never reads the width here. The wrap_content height makes a child measure at
        // its full content height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
