/*
 * A LinearLayout that shrinks one ellipsizing TextView so that all children fit when it is
 * horizontal with an exact width. It pre-measures the visible children in order and sums their
 * widths plus horizontal margins. It then caps that text's max width by the overflow before the
 * normal LinearLayout measure runs. The cap is skipped if it finds a weighted child or a second
 * ellipsizing text, if there is no ellipsizing text, or if the children already fit.
 */
package com.example.baselib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NearLinearLayout extends LinearLayout {

    public NearLinearLayout(Context context) {
        super(context);
    }

    public NearLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Vertical layouts, or AT_MOST and UNSPECIFIED widths, have no fixed width to fit into, so
        // normal measuring is used.
        if (getOrientation() != HORIZONTAL || MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int childCount = getChildCount();
        boolean hasMeasuredOthersWidth = false;
        TextView textWithFixedWidth = null;
        int othersWidth = 0;
        for (int i=0; i<childCount; i++) {
            // Once shrinking is ruled out, the remaining children are not pre-measured.
            if (hasMeasuredOthersWidth) {
                break;
            }

            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }

            if (child instanceof TextView) {
                TextView t = (TextView) child;
                int e = t.getEllipsize() != null ? 1 : 0;
                if (e>0) {
                    if (textWithFixedWidth == null) {
                        // Clears any cap from an earlier pass, so the text measures at its full
                        // natural width.
                        t.setMaxWidth(Integer.MAX_VALUE);
                        textWithFixedWidth = t;
                    } else {
                        hasMeasuredOthersWidth = true;
                    }
                }
            }

            LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int weight = lp.weight > 0 ? 1 : 0;
            // A positive weight also disables shrinking.
            hasMeasuredOthersWidth |= weight > 0;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childWidth = child.getMeasuredWidth();
            // The total includes the ellipsizing text's own width.
            othersWidth += childWidth + lp.leftMargin + lp.rightMargin;
        }
        hasMeasuredOthersWidth |= !(textWithFixedWidth != null && othersWidth != 0);

        // shrink the single ellipsizing text so that all children fit into the exact width
        int curWidthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (!(hasMeasuredOthersWidth || curWidthSize >= othersWidth)) {
            // Width 320 with 20 padding per side gives 280. If the children total 350 and the text
            // measured 150, the max is 150 - 70 = 80, clamped to 0 when the overflow exceeds the
            // text's width.
            int max = textWithFixedWidth.getMeasuredWidth() - (othersWidth - curWidthSize);
            textWithFixedWidth.setMaxWidth(max >= 0 ? max : 0);
        }

        // The regular measure now runs with the text limited to its new max width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
