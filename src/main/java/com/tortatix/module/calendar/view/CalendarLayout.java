package com.tortatix.module.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The calendar page's body: the month calendar on top and the selected day's content below it,
 * stacked vertically; the content takes the height the calendar leaves.
 */
public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
