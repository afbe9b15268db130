package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recipient field of the layout test page: the SelectMailView line of address chips and its edit box.
 */
public class SelectMailView2 extends SelectMailView {

    public SelectMailView2(Context context) {
        super(context);
    }

    public SelectMailView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
