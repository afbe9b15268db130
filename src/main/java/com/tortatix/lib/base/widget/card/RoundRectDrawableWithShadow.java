package com.tortatix.lib.base.widget.card;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Holds how a card's rounded background is drawn. That depends on the platform, so the card
 * implementation in use sets sRoundRectHelper once (initStatic).
 */
class RoundRectDrawableWithShadow {

    interface RoundRectHelper {
        void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    static RoundRectHelper sRoundRectHelper;
}
