/*
 * Tests the picker that TimePickerBuilder builds, under Robolectric. Wheels are moved with
 * synthetic touch drags. Results are read through the two listeners given to the builder, which
 * append to the changed and selected lists. The first test starts from a date before the range and
 * turns the month wheel. The second shows the picker as a dialog with the am/pm layout and reads
 * the half-day time it reports.
 */
package com.tortatix.lib.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.lib.base.widget.wheelview.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The own time picker: its wheels stay inside the date range, keep the day inside the month, and
 * the am/pm wheel alone picks 00:00 or 12:00 (the leave approval's half days).
 */
@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in each
     * test; the month test reads its last entry as the date after a turn.
     */
    private final List<Date> changed = new ArrayList<>();
    /**
     * One entry per returnData call, so index n is the n-th returnData within the current test.
     */
    private final List<Date> selected = new ArrayList<>();

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // set(...) leaves the milliseconds of the current time in place. Clearing first makes two
        // Calendars built from the same arguments give equal Dates, which the assertEquals on
        // getTime() needs.
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    /** Turns a wheel by whole items with a slow drag (no fling) and lets it settle. */
    private static void turn(WheelView wheel, int items) {
        // One item's height in pixels. Moving the finger up by items * h scrolls forward that many
        // items, and a negative count scrolls back, as the am/pm test does with -1.
        float h = wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The move comes a full second after the down event, so the drag is slow enough not to
        // start a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 500 - items * h, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 500 - items * h, 0));
        // Advancing the main looper clock by two seconds lets the settle scroll posted after the
        // up event finish, so the listeners see the final item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void wheelsStayInsideRangeAndMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);
        // setDecorView(host) places the picker inside the frame set as the activity's content,
        // which is why the month wheel is found through host below.
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> selected.add(date))
                .setTimeSelectChangeListener(changed::add)
                .setLayoutRes(R.layout.base_pickerview_custom_time, v -> { })
                .setType(new boolean[]{true, true, true, true, true, false, false})
                .setRangDate(at(2024, Calendar.JANUARY, 31, 10, 0), at(2024, Calendar.MARCH, 15, 23, 0))
                .setDecorView(host)
                .build();
        // June 2023 is before the range start, so the picker clamps to the start, and returnData
        // reports exactly 31 January 2024 10:00.
        picker.setDate(at(2023, Calendar.JUNE, 1, 8, 0));
        picker.show();
        picker.returnData();
        assertEquals(at(2024, Calendar.JANUARY, 31, 10, 0).getTime(), selected.get(0));

        // January 31st, one month on: February has 29 days in 2024.
        WheelView month = host.findViewById(R.id.month);
        // One item forward goes from January to February. Day 31 does not exist there, and 2024 is
        // a leap year, so the day becomes 29 and the hour stays 10.
        turn(month, 1);
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 10, 0).getTime(), changed.get(changed.size() - 1));

        // Past the end of the range the wheel offers nothing: March 29th becomes the end itself.
        turn(month, 5);
        // This is the second returnData call in this test, so its date lands at index 1.
        picker.returnData();
        assertEquals(at(2024, Calendar.MARCH, 15, 23, 0).getTime(), selected.get(1));
    }

    @Test
    public void amPmWheelPicksHalfDays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The start time 15:30 is in the afternoon half of the day.
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> selected.add(date))
                .setLayoutRes(R.layout.base_pickerview_custom_am_pm, v -> { })
                .setType(new boolean[]{true, true, true, false, false, false, true})
                .isDialog(true)
                .setDate(at(2024, Calendar.MAY, 6, 15, 30))
                .build();
        // With isDialog(true) the picker owns a dialog, and its content container sits in a
        // FrameLayout.
        assertNotNull(picker.getDialog());
        assertEquals(FrameLayout.class, picker.getDialogContainerLayout().getParent().getClass());
        picker.show();
        picker.returnData();
        // 15:30 puts the am/pm wheel on pm, and the picker reports noon with the minutes dropped:
        // 2024-05-06 12:00.
        assertEquals(at(2024, Calendar.MAY, 6, 12, 0).getTime(), selected.get(0));

        // Turning back one item moves to am, which gives midnight on the same day.
        turn(picker.getDialogContainerLayout().findViewById(R.id.am_pm), -1);
        picker.returnData();
        assertEquals(at(2024, Calendar.MAY, 6, 0, 0).getTime(), selected.get(1));
    }
}
