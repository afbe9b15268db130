package com.tortatix.mail.module.sns.future.adapter;

import androidx.cardview.widget.CardView;

/**
 * What ShadowTransformer needs from a pager of cards: the card shown at a position (null while it
 * is not built), the number of cards and the elevation they rest at; the card in front is raised
 * up to MAX_ELEVATION_FACTOR times that elevation.
 */
public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
