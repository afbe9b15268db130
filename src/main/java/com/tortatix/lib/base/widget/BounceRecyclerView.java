package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that can be pulled past its ends: the list follows the finger at a third of its distance
 * and springs back when released. It bounces up and down, or, after setOritation(1), sideways.
 */
public class BounceRecyclerView extends RecyclerView {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private static final float DRAG_RATIO = 1 / 3f;

    private int orientation = ORIENTATION_VERTICAL;
    private float lastPos = Float.NaN;
    private float offset;

    public BounceRecyclerView(Context context) {
        super(context);
    }

    public BounceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOritation(int orientation) {
        this.orientation = orientation;
    }

    private boolean horizontal() {
        return orientation == ORIENTATION_HORIZONTAL;
    }

    private boolean canScroll(int direction) {
        return horizontal() ? canScrollHorizontally(direction) : canScrollVertically(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float pos = horizontal() ? e.getRawX() : e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPos = pos;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(lastPos)) {
                    lastPos = pos;
                }
                float delta = pos - lastPos;
                lastPos = pos;
                // Pulling down (or right) at the start, or up (or left) at the end, or easing an
                // offset already made, moves the whole list instead of scrolling it.
                if (offset != 0 || (delta > 0 && !canScroll(-1)) || (delta < 0 && !canScroll(1))) {
                    float next = offset + delta * DRAG_RATIO;
                    if (offset != 0 && Math.signum(next) != Math.signum(offset)) {
                        next = 0;
                    }
                    setOffset(next);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPos = Float.NaN;
                if (offset != 0) {
                    springBack();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setOffset(float value) {
        offset = value;
        if (horizontal()) {
            setTranslationX(value);
        } else {
            setTranslationY(value);
        }
    }

    private void springBack() {
        offset = 0;
        if (horizontal()) {
            animate().translationX(0).setDuration(250).start();
        } else {
            animate().translationY(0).setDuration(250).start();
        }
    }
}
