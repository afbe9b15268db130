/*
 * Installs a static helper on RoundRectDrawableWithShadow that draws the card's rounded rectangle
 * with Canvas.drawRoundRect, using one radius for both corner axes.
 */
package com.tortatix.lib.base.widget.card;

class CardViewApi17Impl extends CardViewBaseImpl {

    @Override
    public void initStatic() {
        RoundRectDrawableWithShadow.sRoundRectHelper =
                (canvas, bounds, cornerRadius, paint) -> {
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                };
    }
}
