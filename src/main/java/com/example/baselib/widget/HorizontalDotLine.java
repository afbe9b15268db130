/*
 * A custom View that stores line color, height and width, all set only by the two-argument
 * constructor. onDraw works out the view's vertical center and half the line height from the
 * current size.
 */
package com.example.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalDotLine extends View {
    private Paint paint;
    private int lineColor;
    private int lineHeight;
    private int lineWidth;
    private int lineGap;

    public HorizontalDotLine(Context context) {
        super(context);
    }

    public HorizontalDotLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Anti-aliasing smooths the edges of anything later drawn with this paint.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineColor = Color.parseColor("#e6e6e6");
        lineHeight = 6;
        lineWidth = 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // Integer halves: a height of 21 gives y = 10, and the default lineHeight of 6 gives pY =
        // 3.
        int y = h/2;
        int pY = lineHeight/2;
    }
}
