package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The progress ring of a file being uploaded, with a cross in the middle: a tap on it cancels the
 * upload (the screen sets the click listener).
 */
public class UploadProgressView extends CircleProgressBar {

    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        crossPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        crossPaint.setColor(0xFF767A7F);
        setContentDescription("取消上传");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float a = size * 0.35f;
        float b = size * 0.65f;
        canvas.drawLine(a, a, b, b, crossPaint);
        canvas.drawLine(a, b, b, a, crossPaint);
    }
}
