package com.tortatix.lib.base.widget.card;

import android.graphics.Path;

/**
 * The card implementation for the oldest platforms: rounded corners are drawn as a path. Newer
 * platforms override initStatic with the canvas's own round rectangle.
 */
class CardViewBaseImpl {

    public void initStatic() {
        RoundRectDrawableWithShadow.sRoundRectHelper = (canvas, bounds, cornerRadius, paint) -> {
            Path path = new Path();
            path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        };
    }
}
