/*
 * Before running the normal LinearLayout measure, it measures each visible child once and adds up
 * their widths with margins. If the total is more than the exact width minus padding, it lowers
 * the max width of the single ellipsizing TextView by the overflow. A vertical orientation or a
 * width that is not exact skips this step entirely. A second ellipsizing TextView, any weighted
 * child, no ellipsizing TextView, or a total of zero all leave the sizes as they are.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 水平方向且宽度确定时，压缩唯一可省略显示的TextView，使所有子View能放在一行内
 */
public class NearLinearLayout extends LinearLayout {
    public NearLinearLayout(Context context) {
        super(context);
    }

    public NearLinearLayout(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() == VERTICAL) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        TextView lastTextView = null;
        int widthSize = 0;
        // Set when a second ellipsizing TextView or a weighted child is found; it ends the loop
        // and turns off the shrink.
        boolean doubleProtection = false;
        int count = getChildCount();
        for (int i = 0; i < count && !doubleProtection; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            if (child instanceof TextView) {
                TextView view = (TextView) child;
                if (view.getEllipsize() != null) {
                    if (lastTextView == null) {
                        // Clearing the cap before measuring gets the label's full width, instead
                        // of one shortened by an earlier pass.
                        view.setMaxWidth(Integer.MAX_VALUE);
                        lastTextView = view;
                    } else {
                        doubleProtection = true;
                    }
                }
            }
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            doubleProtection |= p.weight > 0;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            widthSize += child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        }
        doubleProtection = doubleProtection || lastTextView == null || widthSize == 0;
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (!doubleProtection && widthSize > availableWidth) {
            // Example: available width 300, total 360, label 150, so the new width is 150 - 60 =
            // 90; when the overflow is more than the label's width, the cap becomes 0.
            int newWidth = lastTextView.getMeasuredWidth() - (widthSize - availableWidth);
            lastTextView.setMaxWidth(newWidth >= 0 ? newWidth : 0);
        }
        // The final measure runs with the new cap in place.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
