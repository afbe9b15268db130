/*
 * Draws one anti-aliased filled circle centred in the view, with a diameter equal to the view's
 * smaller side. setColor replaces the paint colour and redraws.
 */
package com.tortatix.module.calendar.schedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled dot in a calendar's colour, centred in the view.
 */
public class PointView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF5124E8);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In a 40x24 view the radius is 12, so the dot touches the top and bottom edges.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
