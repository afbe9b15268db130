/*
 * Gives the card implementation classes access to their host view: reading its background and
 * padding flags, and setting shadow padding, background and minimum size.
 */
package com.tortatix.lib.base.widget.card;

import android.graphics.drawable.Drawable;
import android.view.View;

interface CardViewDelegate {
    Drawable getCardBackground();

    View getCardView();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setShadowPadding(int left, int top, int right, int bottom);

    void setCardBackground(Drawable drawable);

    void setMinWidthHeightInternal(int width, int height);
}
