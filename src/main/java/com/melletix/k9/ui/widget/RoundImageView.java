/*
 * Clips an image view's drawing to a rectangle whose four corners share one radius. Each
 * constructor converts the default radius of 6 density-independent units to pixels and fills the
 * radius array. setRound does the same for a new radius and then asks for a redraw. onDraw builds
 * a clip path from that array and the view's current size before the image is drawn.
 */
package com.melletix.k9.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {
    /**
     * Holds eight values, an x and a y radius for each corner in the order Path.addRoundRect
     * expects: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] rids;
    private int round = 6;

    public RoundImageView(Context context) {
        super(context);
        round = dp2px(round);
        rids = new float[]{round, round, round, round, round, round, round, round};

    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        round = dp2px(round);
        rids = new float[]{round, round, round, round, round, round, round, round};

    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        round = dp2px(round);
        rids = new float[]{round, round, round, round, round, round, round, round};

    }


    /**
     * Takes the sizes straight from the specs whatever their mode, so the image's own size is
     * ignored and wrap_content fills all the space offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        // The clip has to be set before super.onDraw, or the image would be drawn with square
        // corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; for example, 6 at density 2.625
     * gives 15.75 + 0.5 = 16.25, which becomes 16.
     */
    private int dp2px(float dpVal) {
        return (int) (dpVal * getResources().getDisplayMetrics().density + 0.5f);

    }

    /**
     * The argument is in density-independent units; the field then holds pixels.
     */
    public void setRound(int round) {
        this.round = dp2px(round);
        rids = new float[]{this.round, this.round, this.round, this.round, this.round, this.round, this.round, this.round};
        invalidate();
    }
}
