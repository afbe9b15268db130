/*
 * Draws the spanned text on a rounded rectangle as wide as the text plus one radius on each side.
 * getSize stores that width in mSize and draw() reads it, so draw relies on the layout having
 * measured the span first.
 */
package com.tortatix.lib.base.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text on a rounded rectangle of the given colour; radius is in px.
 */
public class RadiusBackgroundSpan extends ReplacementSpan {

    private final int mColor;
    private final int mRadius;
    private int mSize;

    public RadiusBackgroundSpan(int color, int radius) {
        mColor = color;
        mRadius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // For text 40 px wide and radius 8, the width is 40 + 16 = 56 px.
        mSize = (int) (paint.measureText(text, start, end) + 2 * mRadius);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int textColor = paint.getColor();
        paint.setColor(mColor);
        paint.setAntiAlias(true);
        // The box spans the paint's ascent to descent around the baseline y, so its height follows
        // the font, not the line.
        RectF rect = new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent());
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        // Restores the text colour taken from the shared paint before drawing the text one radius
        // in from the left edge.
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
