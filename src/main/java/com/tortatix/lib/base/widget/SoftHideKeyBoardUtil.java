/*
 * Resizes an activity's content view to the visible window height while the soft keyboard is up,
 * and restores its first height once the keyboard goes away. A global layout listener on the
 * content child records that height on its first call, then on each layout compares the visible
 * display frame against the root view. The helper instance stays reachable only through that
 * listener.
 */
package com.tortatix.lib.base.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tortatix.lib.base.widget.consecutivescroller.ConsecutiveScrollerLayout;

public class SoftHideKeyBoardUtil {
    private int statusBarHeight; // 状态栏高度
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private ConsecutiveScrollerLayout mScrollView;
    private int contentHeight; // 记录内容视图原始高度
    private boolean isfirst = true; //是否第一次调用

    /**
     * Call this after the activity's content view is set, since the constructor takes child 0 of
     * android.R.id.content.
     */
    public static void assistActivity(Activity activity, ConsecutiveScrollerLayout mScrollView) {
        new SoftHideKeyBoardUtil(activity, mScrollView);
    }

    private SoftHideKeyBoardUtil(Activity activity, ConsecutiveScrollerLayout mScrollView) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        this.mScrollView = mScrollView;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isfirst) {
                            contentHeight = mChildOfContent.getHeight();
                            isfirst = false;
                        }
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout always applies a height.
        if (usableHeightNow != usableHeightPrevious) {
            View rootView = mChildOfContent.getRootView();
            int heightDifferent = rootView.getHeight() - usableHeightNow;
            // More than a quarter of the root hidden counts as the keyboard being shown: a root of
            // 2000 with 1100 visible gives 900, which is above 500.
            if (heightDifferent > (rootView.getHeight() / 4)) {
                // 键盘弹出时
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The root height minus the difference equals usableHeightNow, so the content
                    // is sized to the visible area plus statusBarHeight.
                    frameLayoutParams.height = rootView.getHeight() - heightDifferent + statusBarHeight;
                } else {
                    frameLayoutParams.height = rootView.getHeight() - heightDifferent;
                }

                Log.e("gxt", "heightDifference:" + heightDifferent);
            } else {
                frameLayoutParams.height = contentHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    // 计算可见区域的高度
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
