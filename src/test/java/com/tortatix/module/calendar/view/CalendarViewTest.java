/*
 * Robolectric tests that drive a CalendarView placed in a bare activity. setUp installs listeners
 * that record each selection as a string (out-of-range dates as "out " plus the date, others as
 * the date plus " click" or " turn") and each year change into lists, and tests assert on the
 * latest entry. Helpers reach the pager as the view's second child, the month page on screen by
 * its position, and a day cell by its text. After every click, page turn or scroll, the main
 * looper is idled so posted work finishes before the assertions.
 */
package com.tortatix.module.calendar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The month grid, date selection and scheme marks of the calendar page's month view. */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

    private CalendarView calendarView;
    /**
     * Entries arrive in listener order; last() reads only the newest, so earlier entries never
     * affect a test.
     */
    private final List<String> selections = new ArrayList<>();
    /**
     * Filled by the year-change listener; the month-turn test expects the new year here only when
     * it turns from December.
     */
    private final List<Integer> years = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calendarView = new CalendarView(activity);
        activity.setContentView(calendarView);
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                selections.add("out " + calendar);
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                selections.add(calendar + (isClick ? " click" : " turn"));
            }
        });
        calendarView.setOnYearChangeListener(years::add);
        // Runs posted layout and the initial selection, so each test starts from a settled view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthGridStartsOnSundayAndBorrowsNeighbourDays() {
        Calendar today = new Calendar();
        // May 2024 begins on a Wednesday: three April days lead, June days fill the sixth week.
        List<Calendar> may = MonthView.getMonthDays(2024, 5, today);
        // Six weeks of seven cells, whatever the month's length: for May 2024, index 0 is April
        // 28, May 1 is index 3, May 31 is 3 + 30 = 33 and June 1 is 34.
        assertEquals(42, may.size());
        assertEquals("20240428", may.get(0).toString());
        assertFalse(may.get(0).isCurrentMonth());
        assertEquals("20240501", may.get(3).toString());
        assertTrue(may.get(3).isCurrentMonth());
        assertEquals("20240531", may.get(33).toString());
        assertEquals("20240601", may.get(34).toString());
        assertFalse(may.get(34).isCurrentMonth());
        // February 2026 begins on a Sunday, so the grid opens with its first day.
        assertEquals("20260201", MonthView.getMonthDays(2026, 2, today).get(0).toString());
        // A year boundary: the grid of January 2023 starts with 2023-01-01 (Sunday), that of
        // March 2023 with February's last days.
        assertEquals("20230101", MonthView.getMonthDays(2023, 1, today).get(0).toString());
        assertEquals("20230226", MonthView.getMonthDays(2023, 3, today).get(0).toString());
    }

    @Test
    public void lunarTextNamesMonthStartsAndDays() {
        assertEquals("正月", MonthView.getLunarText(2024, 2, 10));
        assertEquals("十五", MonthView.getLunarText(2024, 2, 24));
        assertEquals("初十", MonthView.getLunarText(2024, 2, 19));
        assertEquals("廿二", MonthView.getLunarText(2024, 3, 2));
        assertEquals("闰二月", MonthView.getLunarText(2023, 3, 22));
    }

    @Test
    public void clickSelectsDayAndTurningMonthSelectsItsFirstDay() {
        int year = calendarView.getCurYear();
        int month = calendarView.getCurMonth();
        TextView fifteenth = cell(15);
        fifteenth.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Builds yyyyMMdd with a zero-padded month, e.g. 2024 and 5 give "20240515"; day 15 needs
        // no padding.
        String key = String.valueOf(year) + (month < 10 ? "0" + month : month) + "15";
        assertEquals(key + " click", last());
        assertEquals(key, calendarView.getSelectedCalendar().toString());
        assertTrue(cell(15).isSelected());

        // Swiping to the next month selects its first day.
        ViewPager pager = pager();
        // Passing false skips the smooth scroll, so the page change completes without waiting for
        // an animation.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // December rolls over to January of the next year, e.g. 2024/12 turns to 2025/1.
        int nextYear = month == 12 ? year + 1 : year;
        int nextMonth = month == 12 ? 1 : month + 1;
        assertEquals(String.valueOf(nextYear) + (nextMonth < 10 ? "0" + nextMonth : nextMonth) + "01 turn", last());
        // The year listener must have reported nextYear exactly when the year changed, and not
        // otherwise.
        assertEquals(nextYear != year, years.contains(nextYear));

        // Back to today.
        calendarView.scrollToCurrent();
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToCurrent reports its selection as a turn, not a click.
        assertTrue(last().endsWith(" turn"));
        assertTrue(calendarView.getSelectedCalendar().isCurrentDay());
    }

    @Test
    public void clickOnBorrowedDayTurnsToItsMonth() {
        ViewPager pager = pager();
        int page = pager.getCurrentItem();
        // The last cell always belongs to the following month.
        MonthView month = currentMonth();
        // The view's last child is the 42nd cell.
        TextView last = (TextView) month.getChildAt(month.getChildCount() - 1);
        last.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click moved the pager one page forward, to the month the clicked day belongs to.
        assertEquals(page + 1, pager.getCurrentItem());
        assertTrue(last().endsWith(" click"));
    }

    @Test
    public void schemeDatesCarryAMark() {
        Calendar marked = new Calendar();
        marked.setYear(calendarView.getCurYear());
        marked.setMonth(calendarView.getCurMonth());
        marked.setDay(20);
        marked.setScheme("事");
        Map<String, Calendar> schemes = new HashMap<>();
        schemes.put(marked.toString(), marked);
        calendarView.setSchemeDate(schemes);
        // The mark is the bottom drawable's fill colour: the schemed day 20 gets a non-zero colour
        // while day 21 keeps zero.
        assertNotEquals(0, dotColor(cell(20)));
        assertEquals(0, dotColor(cell(21)));
    }

    private String last() {
        return selections.get(selections.size() - 1);
    }

    private ViewPager pager() {
        return (ViewPager) calendarView.getChildAt(1);
    }

    /** The month view on screen: the pager page whose left edge is at the pager's scroll. */
    private MonthView currentMonth() {
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side, so only the one whose left edge equals the scroll offset is
            // visible.
            if (child.getLeft() == pager.getScrollX()) {
                return (MonthView) child;
            }
        }
        throw new AssertionError("no month on screen");
    }

    /** The cell of the given day of the month on screen. */
    private TextView cell(int day) {
        MonthView month = currentMonth();
        boolean inMonth = false;
        for (int i = 0; i < month.getChildCount(); i++) {
            TextView cell = (TextView) month.getChildAt(i);
            // Only the first line of a cell's text is taken as the day number; anything after a
            // line break is ignored.
            String number = cell.getText().toString().split("\n")[0];
            // Each "1" toggles the flag: the first marks the shown month's start, the second the
            // following month's start. Leading days borrowed from the previous month (e.g. 28 to
            // 30) never include a 1, so a day is matched only inside the shown month; for May
            // 2024, June's 15th comes after the second 1 and is skipped.
            if (number.equals("1")) {
                inMonth = !inMonth;
            }
            if (inMonth && number.equals(String.valueOf(day))) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + day);
    }

    private static int dotColor(TextView cell) {
        // Index 3 of the compound drawables (left, top, right, bottom) is the bottom one, where
        // the mark dot is drawn.
        GradientDrawable dot = (GradientDrawable) cell.getCompoundDrawables()[3];
        return dot.getColor().getDefaultColor();
    }
}
