/*
 * Pages are numbered by months counted from January of MIN_YEAR, and pageOf and onPageSelected
 * convert between a page and its year and month. MonthAdapter creates a MonthView per page and
 * tracks the live ones, so colour, scheme and selection changes redraw them all through
 * updateMonths. select stores a copy of the day, turns the pager and notifies the listener.
 * onMonthShown reports year changes and, unless select itself is turning the pager, picks a day in
 * the newly shown month.
 */
package com.tortatix.module.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: a bar of week day names over pages of month grids (swipe for the next or the
 * previous month, from 1971 to 2055). One day is selected at a time: a click on a day selects it,
 * turning to another month selects today there or else the month's first day. Days named in the
 * scheme map carry a mark.
 */
public class CalendarView extends LinearLayout {

    /**
     * The range fixes the page count at (2055 - 1971 + 1) * 12 = 1020.
     */
    static final int MIN_YEAR = 1971;
    static final int MAX_YEAR = 2055;

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Change these through the setters below, which redraw the live months; writing the fields
     * directly does not redraw.
     */
    int mCurMonthTextColor = 0xFF333333;
    int mOtherMonthTextColor = 0xFFBBBBBB;
    int mLunarTextColor = 0xFF999999;
    int mSelectedThemeColor = 0xFF5124E8;
    int mSelectedTextColor = Color.WHITE;
    int mSelectedLunarTextColor = Color.WHITE;
    int mCurDayTextColor = 0xFF5124E8;
    int mCurDayLunarTextColor = 0xFF5124E8;
    int mSchemeColor = 0xFF5124E8;

    /**
     * Taken once from the clock in the constructor.
     */
    private final Calendar mToday;
    private Calendar mSelected;
    /**
     * Keyed by Calendar.toString() (yyyyMMdd), so any Calendar instance with the same date finds
     * the entry.
     */
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private final int mRowHeight;
    private final ViewPager mMonthPager;
    /**
     * Holds only the pages the pager currently keeps: added in instantiateItem and removed in
     * destroyItem.
     */
    private final List<MonthView> mMonthViews = new ArrayList<>();
    private int mShownYear;
    /** Set while a selection of its own turns the pager, so that the page change keeps it. */
    private boolean mSelecting;

    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRowHeight = dp(52);

        java.util.Calendar now = java.util.Calendar.getInstance();
        mToday = new Calendar();
        mToday.setYear(now.get(java.util.Calendar.YEAR));
        mToday.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        mToday.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        mToday.setCurrentDay(true);
        mToday.setLunar(MonthView.getLunarText(mToday.getYear(), mToday.getMonth(), mToday.getDay()));
        mSelected = mToday;
        mShownYear = mToday.getYear();

        LinearLayout weekBar = new LinearLayout(context);
        for (String name : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setText(name);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(mLunarTextColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weekBar.addView(tv, new LayoutParams(0, dp(32), 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mMonthPager = new ViewPager(context);
        mMonthPager.setAdapter(new MonthAdapter());
        // The page is set before the listener is added, so this first page change does not run
        // onMonthShown and the selection stays on today.
        mMonthPager.setCurrentItem(pageOf(mToday.getYear(), mToday.getMonth()), false);
        mMonthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, position 637 gives 1971 + 637 / 12 = 2024 and 637 % 12 + 1 = 2,
                // that is February 2024, the inverse of pageOf(2024, 2).
                onMonthShown(MIN_YEAR + position / 12, position % 12 + 1);
            }
        });
        // The pager's height is fixed at one row height per week of MonthView.WEEKS.
        addView(mMonthPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight * MonthView.WEEKS));
    }

    public int getCurYear() {
        return mToday.getYear();
    }

    public int getCurMonth() {
        return mToday.getMonth();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    Calendar getToday() {
        return mToday;
    }

    int getRowHeight() {
        return mRowHeight;
    }

    Calendar getScheme(Calendar day) {
        return mSchemes.get(day.toString());
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearChangeListener = listener;
    }

    /** Marks the days of the map, keyed by Calendar.toString(); a new map replaces the old one. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        // The old marks are cleared first, so passing null removes every mark.
        mSchemes.clear();
        if (schemes != null) {
            mSchemes.putAll(schemes);
        }
        updateMonths();
    }

    public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
        mSelectedThemeColor = selectedThemeColor;
        mSelectedTextColor = selectedTextColor;
        mSelectedLunarTextColor = selectedLunarTextColor;
        updateMonths();
    }

    public void setCurrentDayAndLunarTextColor(int curDayTextColor, int curDayLunarTextColor) {
        mCurDayTextColor = curDayTextColor;
        mCurDayLunarTextColor = curDayLunarTextColor;
        updateMonths();
    }

    /** Turns to the current month and selects today. */
    public void scrollToCurrent() {
        // isClick is false, and the pager jumps to today's month without animation.
        select(mToday, false);
    }

    void onDayClick(Calendar day) {
        // Only the year is checked. A day outside the range goes to onCalendarOutOfRange and
        // leaves the selection as it was.
        if (day.getYear() < MIN_YEAR || day.getYear() > MAX_YEAR) {
            if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        select(day, true);
    }

    private void select(Calendar day, boolean isClick) {
        // The selection is a new copy carrying the date, lunar text and today flag. Its scheme and
        // colour come from the scheme map, not from the clicked day.
        Calendar selected = new Calendar();
        selected.setYear(day.getYear());
        selected.setMonth(day.getMonth());
        selected.setDay(day.getDay());
        selected.setLunar(day.getLunar());
        selected.setCurrentDay(day.isCurrentDay());
        Calendar scheme = getScheme(day);
        if (scheme != null) {
            selected.setScheme(scheme.getScheme());
            selected.setSchemeColor(scheme.getSchemeColor());
        }
        mSelected = selected;
        int page = pageOf(day.getYear(), day.getMonth());
        if (mMonthPager.getCurrentItem() != page) {
            // The flag is held during the page change so that onMonthShown, which still reports a
            // year change, does not replace this selection with today or the first day.
            mSelecting = true;
            mMonthPager.setCurrentItem(page, false);
            mSelecting = false;
        }
        // The months are redrawn before the listener is told, so they already show the new
        // selection when it runs.
        updateMonths();
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, isClick);
        }
    }

    private void onMonthShown(int year, int month) {
        if (year != mShownYear) {
            mShownYear = year;
            if (mYearChangeListener != null) {
                mYearChangeListener.onYearChange(year);
            }
        }
        if (mSelecting) {
            return;
        }
        // For example, swiping to March 2024 while today lies in another month selects 2024-03-01
        // with isClick false.
        if (year == mToday.getYear() && month == mToday.getMonth()) {
            select(mToday, false);
        } else {
            Calendar first = new Calendar();
            first.setYear(year);
            first.setMonth(month);
            first.setDay(1);
            first.setLunar(MonthView.getLunarText(year, month, 1));
            select(first, false);
        }
    }

    private void updateMonths() {
        for (MonthView view : mMonthViews) {
            view.update();
        }
    }

    /**
     * For example, pageOf(1971, 1) = 0 and pageOf(2055, 12) = 1019, the last page.
     */
    private static int pageOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private int dp(float value) {
        // The cast truncates. For example, 52dp at a density of 2.625 is 136.5px, which becomes
        // 136.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return (MAX_YEAR - MIN_YEAR + 1) * 12;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = new MonthView(getContext(), CalendarView.this, MIN_YEAR + position / 12, position % 12 + 1);
            container.addView(view);
            // The view is registered here and removed in destroyItem, keeping mMonthViews equal to
            // the pages on screen and in the pager's cache.
            mMonthViews.add(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            mMonthViews.remove(object);
        }
    }

    public interface OnCalendarSelectListener {
        /** A day outside 1971-2055 was clicked. */
        void onCalendarOutOfRange(Calendar calendar);

        /** A day was selected, by a click (isClick) or by turning the month. */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
