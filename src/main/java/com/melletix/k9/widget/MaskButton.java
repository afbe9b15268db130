package com.melletix.k9.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class MaskButton extends Button {
    private Paint paint;

    public MaskButton(Context context) {
        this(context, null);
    }

    public MaskButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A tap does not take focus in touch mode, so the first tap performs the click.
        setFocusableInTouchMode(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ff34E9"));
        paint.setAlpha(0x1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The overlay is drawn only while the button is pressed or focused.
        if (isPressed() || isFocused()) {
            Log.e("MaskButton", "isPress...");
            // setColor replaces the alpha too, so setAlpha must come after it to keep the overlay
            // at 0x1f.
            paint.setColor(Color.parseColor("#ff34E9"));
            paint.setAlpha(0x1f);
            // Drawn after super.onDraw so it covers the background and text.
            canvas.drawRoundRect(0, 0, width, height, 25, 25, paint);
        }
    }
}
