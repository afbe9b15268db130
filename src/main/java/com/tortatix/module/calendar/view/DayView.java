package com.tortatix.module.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.module.calendar.CalendarController;
import com.tortatix.module.calendar.EventLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The agenda of the selected day(s) under the month view: a scrolling 24-hour timeline with one
 * block per event, placed by its start and end time (events that overlap share the width side by
 * side), the events that fill whole days in a row above it, and a line at the current time on
 * today. A click on an event opens its detail through the CalendarController. Events come from the
 * EventLoader for the Julian days shown.
 */
@SuppressLint("ViewConstructor")
@SuppressWarnings("deprecation")
public class DayView extends ScrollView {

    private static final int MINUTES_PER_DAY = 24 * 60;
    private static final int DEFAULT_EVENT_COLOR = 0xFF5124E8;

    private final CalendarController mController;
    private final EventLoader mEventLoader;
    private final int mNumDays;
    private final int mHourHeight;
    private final LinearLayout mAllDayRow;
    private final Timeline mTimeline;
    private final View mNowLine;
    private final List<TextView> mHourLabels = new ArrayList<>();

    private int mFirstJulianDay;
    /** The first day of the events last asked for; -1 makes the next reloadEvents ask again. */
    private int mLoadedJulianDay = -1;

    private final Runnable mUpdateCurrentTime = new Runnable() {
        @Override
        public void run() {
            updateNowLine();
            postDelayed(this, 60_000 - System.currentTimeMillis() % 60_000);
        }
    };

    public DayView(Context context, CalendarController controller, ViewSwitcher viewSwitcher,
                   EventLoader eventLoader, int numDays) {
        super(context);
        mController = controller;
        mEventLoader = eventLoader;
        mNumDays = Math.max(1, numDays);
        mHourHeight = dp(56);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mAllDayRow = new LinearLayout(context);
        mAllDayRow.setOrientation(LinearLayout.VERTICAL);
        mAllDayRow.setPadding(dp(52), dp(4), dp(4), dp(4));
        mAllDayRow.setVisibility(GONE);
        content.addView(mAllDayRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTimeline = new Timeline(context);
        content.addView(mTimeline, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content);

        for (int hour = 0; hour < 24; hour++) {
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setTextColor(0xFF999999);
            mHourLabels.add(label);
            mTimeline.addView(label, new TimeParams(TimeParams.LABEL, 0, hour * 60, hour * 60));
        }
        mNowLine = new View(context);
        mNowLine.setBackgroundColor(0xFFF93637);
        mNowLine.setVisibility(GONE);
        mTimeline.addView(mNowLine, new TimeParams(TimeParams.NOW, 0, 0, 0));
        handleOnResume();
    }

    /**
     * Shows the days from the given one on. Unless ignoreTime, the timeline scrolls to the hour of
     * the time (to the top for a midnight).
     */
    public void setSelected(Time time, boolean ignoreTime, boolean animateToday) {
        long millis = time.toMillis(true);
        int julianDay = Time.getJulianDay(millis, time.gmtoff);
        if (julianDay != mFirstJulianDay) {
            mFirstJulianDay = julianDay;
            setEvents(Collections.<EventListResult.EventInfo>emptyList());
        }
        if (!ignoreTime) {
            final int y = Math.max(0, time.hour - 1) * mHourHeight;
            post(() -> {
                if (animateToday) {
                    smoothScrollTo(0, y);
                } else {
                    scrollTo(0, y);
                }
            });
        }
        updateNowLine();
    }

    /** Asks the loader for the events of the days shown, unless they were asked for already. */
    public void reloadEvents() {
        if (mFirstJulianDay == mLoadedJulianDay) {
            return;
        }
        final int firstDay = mFirstJulianDay;
        mLoadedJulianDay = firstDay;
        final ArrayList<EventListResult.EventInfo> events = new ArrayList<>();
        mEventLoader.loadEventsInBackground(mNumDays, events, firstDay, () -> {
            if (firstDay == mFirstJulianDay) {
                setEvents(events);
            }
        }, () -> {
            if (firstDay == mLoadedJulianDay) {
                mLoadedJulianDay = -1;
            }
        });
    }

    /** Makes the next reloadEvents ask the loader again, for events that changed. */
    public void clearCachedEvents() {
        mLoadedJulianDay = -1;
    }

    /** Rereads what may have changed while the screen was away: the clock format and the date. */
    public void handleOnResume() {
        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
        java.util.Calendar hour = java.util.Calendar.getInstance();
        hour.clear();
        for (int i = 0; i < mHourLabels.size(); i++) {
            hour.set(java.util.Calendar.HOUR_OF_DAY, i);
            mHourLabels.get(i).setText(format.format(hour.getTime()));
        }
        updateNowLine();
    }

    /** Moves the current-time line now and then every minute while the view is shown. */
    public void restartCurrentTimeUpdates() {
        removeCallbacks(mUpdateCurrentTime);
        post(mUpdateCurrentTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mUpdateCurrentTime);
    }

    private void updateNowLine() {
        Time now = new Time();
        now.setToNow();
        int day = Time.getJulianDay(now.toMillis(true), now.gmtoff) - mFirstJulianDay;
        if (day < 0 || day >= mNumDays) {
            mNowLine.setVisibility(GONE);
            return;
        }
        TimeParams params = (TimeParams) mNowLine.getLayoutParams();
        params.day = day;
        params.startMinute = now.hour * 60 + now.minute;
        params.endMinute = params.startMinute;
        mNowLine.setVisibility(VISIBLE);
        mNowLine.requestLayout();
    }

    private void setEvents(List<EventListResult.EventInfo> events) {
        for (int i = mTimeline.getChildCount() - 1; i >= 0; i--) {
            if (((TimeParams) mTimeline.getChildAt(i).getLayoutParams()).kind == TimeParams.EVENT) {
                mTimeline.removeViewAt(i);
            }
        }
        mAllDayRow.removeAllViews();
        List<EventListResult.EventInfo> allDay = new ArrayList<>();
        for (int day = 0; day < mNumDays; day++) {
            long dayStart = startOfJulianDay(mFirstJulianDay + day);
            long dayEnd = startOfJulianDay(mFirstJulianDay + day + 1);
            List<Block> blocks = new ArrayList<>();
            for (EventListResult.EventInfo event : events) {
                long start = occurrenceStart(event, dayStart, dayEnd);
                if (start == Long.MIN_VALUE) {
                    continue;
                }
                long end = start + (event.dtend - event.dtstart);
                if (event.allDay == 1 || (start <= dayStart && end >= dayEnd)) {
                    if (!allDay.contains(event)) {
                        allDay.add(event);
                    }
                } else {
                    blocks.add(new Block(event, (int) ((Math.max(start, dayStart) - dayStart) / 60_000),
                            (int) ((Math.min(end, dayEnd) - dayStart) / 60_000)));
                }
            }
            placeInColumns(blocks);
            for (Block block : blocks) {
                TimeParams params = new TimeParams(TimeParams.EVENT, day, block.startMinute, block.endMinute);
                params.column = block.column;
                params.columns = block.columns;
                mTimeline.addView(eventView(block.event), params);
            }
        }
        for (EventListResult.EventInfo event : allDay) {
            TextView chip = eventView(event);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(2);
            mAllDayRow.addView(chip, params);
        }
        mAllDayRow.setVisibility(allDay.isEmpty() ? GONE : VISIBLE);
        mNowLine.bringToFront();
    }

    /**
     * The start of the event's occurrence that overlaps [dayStart, dayEnd): its own start, or for
     * a repeating event the first of its repeat starts that does; Long.MIN_VALUE when none does.
     */
    static long occurrenceStart(EventListResult.EventInfo event, long dayStart, long dayEnd) {
        // an all-day event ends at the start of its last day, which it still covers
        long duration = event.dtend - event.dtstart + (event.allDay == 1 ? 24 * 3_600_000L : 0);
        long[] starts = event.recurStartTimes != null && event.recurStartTimes.length > 0
                ? event.recurStartTimes : new long[]{event.dtstart};
        for (long start : starts) {
            if (start < dayEnd && start + duration > dayStart) {
                return start;
            }
        }
        return Long.MIN_VALUE;
    }

    /**
     * Gives overlapping blocks columns side by side: a block takes the first column that is free
     * at its start, and every block of a group that overlaps in a chain gets that group's number of
     * columns.
     */
    static void placeInColumns(List<Block> blocks) {
        Collections.sort(blocks, (a, b) -> a.startMinute != b.startMinute ? Integer.compare(a.startMinute, b.startMinute)
                : Integer.compare(b.endMinute, a.endMinute));
        List<Block> group = new ArrayList<>();
        List<Integer> columnEnds = new ArrayList<>();
        int groupEnd = Integer.MIN_VALUE;
        for (Block block : blocks) {
            if (block.startMinute >= groupEnd && !group.isEmpty()) {
                for (Block member : group) {
                    member.columns = columnEnds.size();
                }
                group.clear();
                columnEnds.clear();
            }
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > block.startMinute) {
                column++;
            }
            // A block of no length still takes a little room, so it holds its column.
            int end = Math.max(block.endMinute, block.startMinute + 1);
            if (column == columnEnds.size()) {
                columnEnds.add(end);
            } else {
                columnEnds.set(column, end);
            }
            block.column = column;
            group.add(block);
            groupEnd = group.size() == 1 ? end : Math.max(groupEnd, end);
        }
        for (Block member : group) {
            member.columns = columnEnds.size();
        }
    }

    private TextView eventView(final EventListResult.EventInfo event) {
        TextView view = new TextView(getContext());
        String text = TextUtils.isEmpty(event.summary) ? "无标题" : event.summary;
        if (!TextUtils.isEmpty(event.location)) {
            text += "\n" + event.location;
        }
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setGravity(Gravity.TOP | Gravity.START);
        view.setPadding(dp(4), dp(2), dp(4), dp(2));
        int color = DEFAULT_EVENT_COLOR;
        try {
            if (!TextUtils.isEmpty(event.color)) {
                color = Color.parseColor(event.color);
            }
        } catch (IllegalArgumentException ignored) {
            // a calendar colour the app cannot read keeps the default
        }
        view.setBackgroundColor(color);
        if (event.replyStatus == 2) {
            view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        view.setOnClickListener(v -> mController.viewEvent(event));
        return view;
    }

    private static long startOfJulianDay(int julianDay) {
        Time time = new Time();
        time.setJulianDay(julianDay);
        return time.toMillis(false);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** An event's place within one day: its minutes from midnight and its column. */
    static class Block {
        final EventListResult.EventInfo event;
        final int startMinute;
        final int endMinute;
        int column;
        int columns = 1;

        Block(EventListResult.EventInfo event, int startMinute, int endMinute) {
            this.event = event;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    private static class TimeParams extends ViewGroup.LayoutParams {
        static final int LABEL = 0;
        static final int EVENT = 1;
        static final int NOW = 2;

        final int kind;
        int day;
        int startMinute;
        int endMinute;
        int column;
        int columns = 1;

        TimeParams(int kind, int day, int startMinute, int endMinute) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.kind = kind;
            this.day = day;
            this.startMinute = startMinute;
            this.endMinute = endMinute;
        }
    }

    /** Lays its children out by time: hour labels in the left gutter, events and the now line by minute. */
    private class Timeline extends ViewGroup {
        private final Paint mLinePaint = new Paint();
        private final int mGutter = dp(48);

        Timeline(Context context) {
            super(context);
            setWillNotDraw(false);
            mLinePaint.setColor(0xFFE5E5E5);
        }

        private int y(int minute) {
            return minute * mHourHeight / 60;
        }

        private int dayWidth() {
            return (getWidth() - mGutter) / mNumDays;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int dayWidth = (width - mGutter) / mNumDays;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                TimeParams p = (TimeParams) child.getLayoutParams();
                if (p.kind == TimeParams.LABEL) {
                    child.measure(MeasureSpec.makeMeasureSpec(mGutter, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                } else if (p.kind == TimeParams.NOW) {
                    child.measure(MeasureSpec.makeMeasureSpec(dayWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(dp(2), MeasureSpec.EXACTLY));
                } else {
                    int height = Math.max(y(p.endMinute) - y(p.startMinute), y(20));
                    child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, dayWidth / p.columns - dp(2)), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            }
            setMeasuredDimension(width, y(MINUTES_PER_DAY));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int dayWidth = dayWidth();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                TimeParams p = (TimeParams) child.getLayoutParams();
                int left;
                int top = y(p.startMinute);
                if (p.kind == TimeParams.LABEL) {
                    left = 0;
                    top = Math.max(0, top - child.getMeasuredHeight() / 2);
                } else if (p.kind == TimeParams.NOW) {
                    left = mGutter + p.day * dayWidth;
                } else {
                    left = mGutter + p.day * dayWidth + p.column * (dayWidth / p.columns);
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int hour = 0; hour <= 24; hour++) {
                canvas.drawLine(mGutter, y(hour * 60), getWidth(), y(hour * 60), mLinePaint);
            }
        }
    }
}
