package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over an attachment while it loads: the part still to come is veiled, the veil shrinks from
 * the left as the progress goes from 0 to 100. The corners follow the attachment's own rounding
 * (setRound, in dp).
 */
public class ProgressView extends View {

    private final Paint veil = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float radius;
    private int progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veil.setColor(0x99111112);
    }

    public void setRound(int roundDp) {
        radius = roundDp * getResources().getDisplayMetrics().density;
        invalidate();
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
        clip.reset();
        rect.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(getWidth() * progress / 100f, 0, getWidth(), getHeight(), veil);
        canvas.restoreToCount(save);
    }
}
