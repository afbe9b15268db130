/*
 * Draws a light grey full ring and, over it, a purple arc with round caps. The arc's sweep is
 * proportional to a progress value clamped to 0..100, and both are sized to the smaller side of
 * the view with a 3 dp stroke.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is 3 dp converted to pixels, for example 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#E5E6EB"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#5124E8"));
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke because a stroke straddles its path; with a 9 px
        // stroke in a 100 px view it spans 4.5 to 95.5, so the ring's outer edge touches the
        // bounds exactly.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(half, half, size - half, size - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Angle -90 is twelve o'clock, and positive sweeps run clockwise: progress 25 gives 90
        // degrees, ending at three o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
