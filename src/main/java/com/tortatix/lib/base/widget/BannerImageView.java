package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner picture: a RoundImageView whose corners are rounded by 8 dp.
 */
public class BannerImageView extends RoundImageView {

    public BannerImageView(Context context) {
        super(context);
        setRound(8);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRound(8);
    }
}
