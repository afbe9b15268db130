package com.tortatix.module.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one month: 6 weeks of 7 days starting on Sunday, one clickable cell per day. Each cell
 * shows the day and its lunar text; the selected day sits on a disc of the theme colour, today is
 * in its own colour, borrowed days of the neighbouring months are dimmed and marked days get a dot.
 */
@SuppressLint("ViewConstructor")
class MonthView extends ViewGroup {

    static final int WEEKS = 6;

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月",
            "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final CalendarView mCalendarView;
    private final List<Calendar> mDays;
    private final int mRowHeight;

    MonthView(Context context, CalendarView calendarView, int year, int month) {
        super(context);
        mCalendarView = calendarView;
        mRowHeight = calendarView.getRowHeight();
        mDays = getMonthDays(year, month, calendarView.getToday());
        for (final Calendar day : mDays) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setIncludeFontPadding(false);
            cell.setOnClickListener(v -> mCalendarView.onDayClick(day));
            addView(cell);
        }
        update();
    }

    /**
     * The 42 days shown for a month: the month's first day lands in the column of its weekday
     * (Sunday first), the days before it and after the month's end come from the neighbours.
     */
    static List<Calendar> getMonthDays(int year, int month, Calendar today) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> days = new ArrayList<>(WEEKS * 7);
        for (int i = 0; i < WEEKS * 7; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            day.setCurrentDay(day.equals(today));
            day.setLunar(getLunarText(day.getYear(), day.getMonth(), day.getDay()));
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * The lunar text of a date as written in China: the lunar month's name on its first day
     * ("正月", a leap month with "闰"), else the day ("初五", "十五", "廿三", "三十").
     */
    static String getLunarText(int year, int month, int day) {
        java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        utc.clear();
        // Noon UTC is the evening of the same date in China, whatever the device's own zone.
        utc.set(year, month - 1, day, 12, 0);
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        lunar.setTimeInMillis(utc.getTimeInMillis());
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (lunarDay == 1) {
            String name = LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
            return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
        }
        if (lunarDay == 10) {
            return "初十";
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay == 30) {
            return "三十";
        }
        return LUNAR_TENS[lunarDay / 10] + LUNAR_DIGITS[lunarDay % 10];
    }

    /** Redraws every cell from the calendar view's selection, marks and colours. */
    void update() {
        Calendar selected = mCalendarView.getSelectedCalendar();
        for (int i = 0; i < mDays.size(); i++) {
            Calendar day = mDays.get(i);
            TextView cell = (TextView) getChildAt(i);
            boolean isSelected = day.isCurrentMonth() && day.equals(selected);
            int textColor;
            int lunarColor;
            if (isSelected) {
                textColor = mCalendarView.mSelectedTextColor;
                lunarColor = mCalendarView.mSelectedLunarTextColor;
            } else if (!day.isCurrentMonth()) {
                textColor = mCalendarView.mOtherMonthTextColor;
                lunarColor = mCalendarView.mOtherMonthTextColor;
            } else if (day.isCurrentDay()) {
                textColor = mCalendarView.mCurDayTextColor;
                lunarColor = mCalendarView.mCurDayLunarTextColor;
            } else {
                textColor = mCalendarView.mCurMonthTextColor;
                lunarColor = mCalendarView.mLunarTextColor;
            }
            SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(day.getDay()));
            int start = text.length();
            text.append('\n').append(day.getLunar());
            text.setSpan(new RelativeSizeSpan(0.7f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(lunarColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cell.setText(text);
            cell.setTextColor(textColor);
            cell.setSelected(isSelected);

            if (isSelected) {
                GradientDrawable disc = new GradientDrawable();
                disc.setShape(GradientDrawable.OVAL);
                disc.setColor(mCalendarView.mSelectedThemeColor);
                cell.setBackground(new android.graphics.drawable.InsetDrawable(disc, dotInset()));
            } else {
                cell.setBackground(null);
            }

            // Every cell carries a dot so the texts line up; days without a mark get a clear one.
            Calendar scheme = mCalendarView.getScheme(day);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(scheme == null ? 0 : scheme.getSchemeColor() != 0 ? scheme.getSchemeColor()
                    : isSelected ? mCalendarView.mSelectedTextColor : mCalendarView.mSchemeColor);
            int size = Math.max(1, mRowHeight / 10);
            dot.setBounds(0, 0, size, size);
            cell.setCompoundDrawables(null, null, null, dot);
        }
    }

    private int dotInset() {
        return mRowHeight / 20;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / 7;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mRowHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, mRowHeight * WEEKS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % 7) * cellWidth;
            int top = (i / 7) * mRowHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + mRowHeight);
        }
    }
}
