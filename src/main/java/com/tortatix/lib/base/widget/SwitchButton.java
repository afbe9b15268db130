package com.tortatix.lib.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a white knob, the track in the skin colour when on and
 * grey when off. A tap first runs the click listener; then, if a state listener is set, it is asked
 * to switch (toggleToOn/toggleToOff) and decides by calling toggleSwitch itself, else the switch
 * flips on its own.
 */
public class SwitchButton extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchButton view);

        void toggleToOff(SwitchButton view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private int openColor = Color.parseColor("#5124E8");
    private int openStrokeColor = Color.parseColor("#5124E8");
    private int closeColor = Color.parseColor("#E5E6EB");
    private OnStateChangedListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setContentDescription("关");
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Colours of the track when on: its fill and its border.
     */
    public void setColor(int openColor, int openStrokeColor) {
        this.openColor = openColor;
        this.openStrokeColor = openStrokeColor;
        invalidate();
    }

    public void toggleSwitch(boolean open) {
        opened = open;
        setContentDescription(open ? "开" : "关");
        invalidate();
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        } else {
            toggleSwitch(!opened);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float border = getResources().getDisplayMetrics().density;
        track.set(border, border, w - border, h - border);
        float r = track.height() / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? openColor : closeColor);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(border);
        paint.setColor(opened ? openStrokeColor : closeColor);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        float knob = r - 2 * border;
        float cx = opened ? track.right - r : track.left + r;
        canvas.drawCircle(cx, track.centerY(), knob, paint);
    }
}
