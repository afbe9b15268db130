/*
 * Image view that clips whatever it draws to a rounded rectangle, with every corner sharing one
 * radius. The radius is given in dp, is 6 dp by default and is converted to pixels when the view
 * is built or when setRound is called. onDraw rebuilds the clip path from the current view size on
 * every draw.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Arrays;

public class RoundImageView extends AppCompatImageView {


    public RoundImageView(Context context) {
        super(context);
        round = dp2px(6);
        // Path.addRoundRect reads eight values, an x and a y radius for each of the four corners;
        // giving all of them the same pixel radius makes every corner a circular arc.
        rids = new float[]{round, round, round, round, round, round, round, round};
    }

    public RoundImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        round = dp2px(6);
        rids = new float[]{round, round, round, round, round, round, round, round};
    }

    public RoundImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        round = dp2px(6);
        rids = new float[]{round, round, round, round, round, round, round, round};
    }

    private int round;

    private float[] rids;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes as they are and ignores both the spec mode and the drawable's own
        // size, so with wrap_content the view takes the full size the parent offers.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        int width = this.getWidth();
        int height = this.getHeight();
        RectF rect = new RectF(0, 0, width, height);
        path.addRoundRect(rect, rids, Path.Direction.CW);
        // The clip has to come before super.onDraw, so image pixels outside the rounded rectangle
        // are never painted.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public void setRound(int roundDp) {
        round = dp2px(roundDp);
        // corner radii used when clipping in onDraw
        Arrays.fill(rids, round);
        invalidate();
    }

    private int dp2px(final float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 6 dp at density 2.75 gives 16.5 + 0.5, which
        // truncates to 17 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
