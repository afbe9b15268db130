/*
 * Checks two static helpers of DayView using plain numbers, with no clock or screen involved.
 * occurrenceStart picks the start of the occurrence that reaches into a day, or returns
 * Long.MIN_VALUE when none does. placeInColumns assigns side-by-side columns to blocks whose
 * minute ranges overlap. Every time is a fixed offset from a day built from HOUR.
 */
package com.tortatix.module.calendar.view;

import static org.junit.Assert.assertEquals;

import com.tortatix.lib.base.model.calendar.EventListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Where the day view puts events: which occurrence falls on a day, and columns for overlaps. */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

    /**
     * One hour in milliseconds, the unit every event time below is built from.
     */
    private static final long HOUR = 3_600_000L;

    @Test
    public void occurrenceOnTheDay() {
        // Day 100 from the epoch gives dayStart = 8,640,000,000 ms, and dayEnd is 24 hours later.
        // The asserts treat the day as half open, so an end equal to dayStart does not count.
        long dayStart = 100 * 24 * HOUR;
        long dayEnd = dayStart + 24 * HOUR;
        // Starts two hours before the day and ends one hour into it, so it overlaps and its own
        // dtstart is returned.
        EventListResult.EventInfo single = event(dayStart - 2 * HOUR, dayStart + HOUR);
        assertEquals(dayStart - 2 * HOUR, DayView.occurrenceStart(single, dayStart, dayEnd));
        // Ending exactly as the day begins does not reach it.
        EventListResult.EventInfo before = event(dayStart - 2 * HOUR, dayStart);
        assertEquals(Long.MIN_VALUE, DayView.occurrenceStart(before, dayStart, dayEnd));
        // A repeating event is placed by the repeat that falls on the day.
        EventListResult.EventInfo daily = event(dayStart - 48 * HOUR + 9 * HOUR, dayStart - 48 * HOUR + 10 * HOUR);
        daily.recurStartTimes = new long[]{daily.dtstart, daily.dtstart + 24 * HOUR, daily.dtstart + 48 * HOUR};
        assertEquals(dayStart + 9 * HOUR, DayView.occurrenceStart(daily, dayStart, dayEnd));
        // With only the first repeat listed, no start falls on the day, so the result is
        // Long.MIN_VALUE even for a repeating event.
        daily.recurStartTimes = new long[]{daily.dtstart};
        assertEquals(Long.MIN_VALUE, DayView.occurrenceStart(daily, dayStart, dayEnd));
    }

    @Test
    public void overlappingEventsShareTheWidth() {
        DayView.Block nine = block(9 * 60, 10 * 60);
        DayView.Block nineThirty = block(9 * 60 + 30, 11 * 60);
        DayView.Block tenThirty = block(10 * 60 + 30, 11 * 60);
        // Starts after every morning block has ended, so it forms its own group of one column.
        DayView.Block afternoon = block(14 * 60, 15 * 60);
        // Blocks are passed in reverse start order, yet the expected columns below follow start
        // time.
        List<DayView.Block> blocks = new ArrayList<>(Arrays.asList(afternoon, tenThirty, nineThirty, nine));
        DayView.placeInColumns(blocks);
        // 9:00 and 9:30 overlap; 10:30 reuses the column 9:00 left; all three share two columns.
        assertEquals(0, nine.column);
        assertEquals(1, nineThirty.column);
        assertEquals(0, tenThirty.column);
        assertEquals(2, nine.columns);
        assertEquals(2, tenThirty.columns);
        assertEquals(0, afternoon.column);
        assertEquals(1, afternoon.columns);
    }

    private static EventListResult.EventInfo event(long start, long end) {
        EventListResult.EventInfo event = new EventListResult.EventInfo();
        event.dtstart = start;
        event.dtend = end;
        return event;
    }

    /**
     * start and end are minutes from midnight, e.g. 9 * 60 = 540 for 9:00. The EventInfo is left
     * empty because these asserts read only the times.
     */
    private static DayView.Block block(int start, int end) {
        return new DayView.Block(new EventListResult.EventInfo(), start, end);
    }
}
