/*
 * Registers a global layout listener on the activity's decor view and measures the window's
 * visible frame on each layout pass. The first pass stores a baseline height. After that, a drop
 * of more than 200 px reports keyBoardShow and a rise of more than 200 px reports keyBoardHide,
 * each with the difference. Either report moves the baseline to the new height. setListener builds
 * an instance and attaches the callback in one call.
 */
package com.tortatix.lib.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by watching the visible height of the
 * activity's window: a shrink of more than 200 px counts as the keyboard showing.
 */
public class SoftKeyBoardListener {

    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Zero means no layout has been measured yet, so the first pass only records the
                // baseline and reports nothing.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Example: baseline 1920 and visible 1120 give change 800, which calls
                // keyBoardShow(800) and makes 1120 the new baseline.
                int change = rootViewVisibleHeight - visibleHeight;
                if (change > KEYBOARD_MIN_HEIGHT) {
                    rootViewVisibleHeight = visibleHeight;
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardShow(change);
                    }
                } else if (-change > KEYBOARD_MIN_HEIGHT) {
                    rootViewVisibleHeight = visibleHeight;
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide(-change);
                    }
                }
            }
        });
    }

    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.onSoftKeyBoardChangeListener = listener;
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setOnSoftKeyBoardChangeListener(listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
