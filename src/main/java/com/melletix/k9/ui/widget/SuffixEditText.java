/*
 * Draws a fixed suffix string at the right edge of a Material text field, after the normal text
 * has been drawn. The suffix uses its own Paint, which copies the field's text size. Its colour is
 * the field's text colour, or comes from the suffix colour list once setSuffixTextColor has been
 * called. The alpha from setSuffixTextAlpha is applied last. setSuffix redraws the field, but the
 * colour and alpha setters do not, so their effect appears on the next draw.
 */
package com.melletix.k9.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class SuffixEditText extends TextInputEditText {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String mSuffix = "";
    protected ColorStateList mSuffixTextColor;
    /**
     * Ranges from 0 to 255 and starts fully opaque. It is set after the colour, so it replaces any
     * alpha the colour carries.
     */
    private int mPaintAlpha = 255;

    public SuffixEditText(Context context) {
        super(context);
    }

    public SuffixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuffixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Setting the suffix to null turns this drawing off. The default empty string still
        // reaches this block; until setSuffixTextColor is called the main text color is used.
        if (mSuffix != null) {
            Paint srcPaint = getPaint();
            paint.setTextSize(srcPaint.getTextSize());
            paint.setColor(srcPaint.getColor());
            if (mSuffixTextColor != null) paint.setColor(mSuffixTextColor.getColorForState(getDrawableState(), srcPaint.getColor()));
            paint.setAlpha(mPaintAlpha);
            // getLineBounds returns the baseline of the first line measured from the view's top;
            // adding the clip top keeps the suffix in place when the canvas is scrolled.
            int baseline = getLineBounds(0, null);
            // The suffix is right-aligned so it ends at the right padding. It is measured with the
            // field's paint, which has the same text size.
            canvas.drawText(mSuffix, getWidth() - getPaint().measureText(mSuffix) - getPaddingRight(), canvas.getClipBounds().top + baseline, paint);
        }
    }

    /**
     * ColorStateList uses the first row whose states all match. Pressed and enabled gives the
     * pressed colour, enabled and focused gives the focused one, and enabled alone gives normal. A
     * disabled view gets focused if it has focus, disabled if only its window has focus, and
     * otherwise normal from the empty last row.
     */
    private ColorStateList createColorStateList(int normal, int pressed, int focused, int disabled) {
        int[] colors = new int[]{pressed, focused, normal, focused, disabled, normal};
        int[][] stateList = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_window_focused},
                new int[]{}};
        return new ColorStateList(stateList, colors);
    }

    public void setSuffixTextAlpha(int paintAlpha) {
        mPaintAlpha = paintAlpha;
    }

    /**
     * Gives all four states the same colour.
     */
    public void setSuffixTextColor() {
        mSuffixTextColor = createColorStateList(0x4c4e54, 0x4c4e54, 0x4c4e54, 0x4c4e54);
    }

    public void setSuffix(String suffix) {
        mSuffix = suffix;
        invalidate();
    }

    public String getSuffix() {
        return mSuffix;

    }
}
