/*
 * Keeps one Calendar, current, as the picked date and mirrors it on up to seven wheels. Each wheel
 * change runs the same loop: readWheels copies the wheel positions into current, clampToRange
 * pulls it into the builder's range, and refreshWheels rebuilds each wheel's values top down and
 * turns the wheels to current. setDate enters the loop from outside, while returnData reads and
 * clamps without refreshing. The ranges array links the two directions, since a wheel's item index
 * is its value minus the wheel's minimum.
 */
package com.tortatix.lib.base.widget.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.wheelview.adapter.WheelAdapter;
import com.tortatix.lib.base.widget.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A date and time picker made of WheelViews found in the builder's layout (ids year, month, day,
 * hour, min, second, am_pm; the type flags hide the ones not wanted). The wheels never offer a date
 * outside the range: each wheel's values are bounded by the range's start and end while the wheels
 * above it sit on the range's own values. With the am/pm wheel shown and no hour wheel, morning is
 * 00:00 and afternoon 12:00.
 * <p>
 * Shown in a dialog (isDialog) or over a view: the builder's decor view, else the activity's
 * content.
 */
public class TimePickerView {

    /**
     * Parallel to IDS and wheels: slot i shows field i, so slot 2 is the day and slot 3 the hour,
     * which readWheels and shown(3) rely on. Type flag 6 belongs to the am/pm wheel.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] IDS = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};

    private final TimePickerBuilder options;
    private final FrameLayout rootView;
    private final FrameLayout contentContainer;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    /**
     * For each slot, the [min, max] values the wheel offered at the last refresh; readWheels needs
     * them to turn an item index back into a value.
     */
    private final int[][] ranges = new int[FIELDS.length][2];
    private final WheelView amPmWheel;
    private final Calendar current = Calendar.getInstance();
    private Dialog dialog;
    private boolean keyBackCancelable = true;
    /**
     * True while refreshWheels resets the wheels, so a selection callback raised during that work
     * is ignored rather than starting another refresh.
     */
    private boolean updating;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        Context context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        int layoutRes = options.layoutRes != 0 ? options.layoutRes : R.layout.base_pickerview_custom_time;
        View layout = LayoutInflater.from(context).inflate(layoutRes, contentContainer, false);
        contentContainer.addView(layout);
        // A clickable content area consumes its own taps, so only taps on the backdrop reach
        // rootView's dismiss listener.
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i] = layout.findViewById(IDS[i]);
            // A layout without one of the ids leaves a null slot, which every later use checks.
            setUpWheel(wheels[i], i < options.labels.length ? options.labels[i] : null, shown(i));
        }
        amPmWheel = layout.findViewById(R.id.am_pm);
        setUpWheel(amPmWheel, null, shown(6));
        if (amPmWheel != null) {
            amPmWheel.setAdapter(new TextAdapter(new String[]{"上午", "下午"}));
        }

        if (options.isDialog) {
            initDialog(context);
        } else {
            rootView.setBackgroundColor(options.outSideColor);
            rootView.setOnClickListener(v -> {
                if (options.outSideCancelable) {
                    dismiss();
                }
            });
            // Focus is needed for the key listener to see BACK, and show() requests it. The key is
            // consumed even when back-cancelling is off.
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && isShowing()) {
                    if (keyBackCancelable) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            });
        }

        // The wheels are filled before the custom listener runs, so it sees the initial date.
        setDate(options.date != null ? options.date : Calendar.getInstance());
        if (options.customListener != null) {
            options.customListener.customLayout(layout);
        }
    }

    private boolean shown(int index) {
        // A null or short type array hides the wheels it has no entry for.
        return options.type != null && index < options.type.length && options.type[index];
    }

    private void setUpWheel(WheelView wheel, String label, boolean visible) {
        if (wheel == null) {
            return;
        }
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        wheel.setTextSize(options.contentTextSize);
        wheel.setLabel(label);
        wheel.setItemsVisibleCount(options.itemVisibleCount);
        wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheel.setAlphaGradient(options.alphaGradient);
        wheel.setDividerColor(options.dividerColor);
        wheel.setOnItemSelectedListener(index -> onWheelChanged());
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // Sets a transparent window background and bottom gravity; outSideColor is not used on
            // the dialog path.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    // ---- the date ------------------------------------------------------------------------

    /**
     * Turns the wheels to this date, or to the nearest date inside the range.
     */
    public void setDate(Calendar date) {
        // Only the millis are copied, so later changes to the caller's Calendar do not move the
        // wheels.
        current.setTimeInMillis(date.getTimeInMillis());
        clampToRange();
        refreshWheels();
    }

    private void clampToRange() {
        // Start is applied before end, so when the start lies after the end the result is the end.
        if (options.startDate != null && current.before(options.startDate)) {
            current.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && current.after(options.endDate)) {
            current.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }

    /**
     * Gives each wheel its values for the current date, top (year) down.
     */
    private void refreshWheels() {
        updating = true;
        boolean atStart = options.startDate != null;
        boolean atEnd = options.endDate != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            // Years run 1900..2100. Other limits come from current after the higher fields were
            // set, so the day maximum follows the chosen month; for example, it is 28 for February
            // 2021.
            int min = field == Calendar.YEAR ? 1900 : current.getActualMinimum(field);
            int max = field == Calendar.YEAR ? 2100 : current.getActualMaximum(field);
            // atStart and atEnd stay true only while every higher wheel sits on that bound's own
            // value, and only then does the bound limit this wheel. For example, with start
            // 2020-03-15 and current 2020-05-10, the year equals the start's, so the month minimum
            // becomes March. May is not March, so the day wheel runs freely from 1 to 31.
            if (atStart) {
                min = Math.max(min, options.startDate.get(field));
            }
            if (atEnd) {
                max = Math.min(max, options.endDate.get(field));
            }
            ranges[i][0] = min;
            ranges[i][1] = max;
            int value = Math.max(min, Math.min(max, current.get(field)));
            // The clamped value is written back to current before the next field's limits are
            // read.
            setKeepingDay(field, value);
            atStart = atStart && value == options.startDate.get(field);
            atEnd = atEnd && value == options.endDate.get(field);
            if (wheels[i] != null) {
                // Months are stored from 0 and displayed plus one, and only years skip the
                // two-digit padding.
                wheels[i].setAdapter(new NumberAdapter(min, max, field == Calendar.MONTH ? 1 : 0,
                        field == Calendar.YEAR ? "%d" : "%02d"));
                wheels[i].setCurrentItem(value - min);
            }
        }
        if (amPmWheel != null) {
            // HOUR_OF_DAY 12..23 selects the second item.
            amPmWheel.setCurrentItem(current.get(Calendar.HOUR_OF_DAY) >= 12 ? 1 : 0);
        }
        updating = false;
    }

    /**
     * Sets a field without letting a day past the new month's end roll over into the next month.
     */
    private void setKeepingDay(int field, int value) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            // The day goes to 1 while the year or month changes, then back, capped by the new
            // month. So 31 January moved to February 2021 ends as 28 February rather than rolling
            // into March.
            int day = current.get(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(field, value);
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            current.set(field, value);
        }
    }

    private void onWheelChanged() {
        if (updating) {
            return;
        }
        // A change in a higher wheel can change the lower wheels' limits, so all ranges are
        // rebuilt before the listener hears the new date.
        readWheels();
        clampToRange();
        refreshWheels();
        if (options.timeSelectChangeListener != null) {
            options.timeSelectChangeListener.onTimeSelectChanged(current.getTime());
        }
    }

    private void readWheels() {
        // Noted before the hour wheel overwrites the hour, so a turn of the am/pm wheel can be
        // detected.
        boolean wasPm = current.get(Calendar.HOUR_OF_DAY) >= 12;
        // Day last: a month change first, so the day is kept inside the new month.
        current.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            // Wheels that are hidden but present are read too; refreshWheels last set them to
            // current's own value.
            if (wheels[i] != null && i != 2) {
                current.set(FIELDS[i], ranges[i][0] + wheels[i].getCurrentItem());
            }
        }
        if (wheels[2] != null) {
            int day = ranges[2][0] + wheels[2].getCurrentItem();
            // The day wheel may still show a day the new month lacks; for example, 31 after
            // choosing April is capped at 30.
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        if (amPmWheel != null && shown(6)) {
            boolean pm = amPmWheel.getCurrentItem() == 1;
            if (shown(3)) {
                // The hour wheel shows 0..23, and a turn of the am/pm wheel moves the hour by 12;
                // for example, 9 with the second item chosen becomes 21.
                if (pm != wasPm) {
                    int hour = current.get(Calendar.HOUR_OF_DAY) % 12;
                    current.set(Calendar.HOUR_OF_DAY, pm ? hour + 12 : hour);
                }
            } else {
                // Without an hour wheel, the am/pm choice sets the whole time to 00:00:00 or
                // 12:00:00.
                current.set(Calendar.HOUR_OF_DAY, pm ? 12 : 0);
                current.set(Calendar.MINUTE, 0);
                current.set(Calendar.SECOND, 0);
            }
        }
    }

    /**
     * Hands the date on the wheels to the builder's OnTimeSelectListener.
     */
    public void returnData() {
        // The wheels are not refreshed here, and the listener receives null as the view.
        readWheels();
        clampToRange();
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(current.getTime(), null);
        }
    }

    // ---- showing -------------------------------------------------------------------------

    public void show() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        // Prevents adding rootView twice, since adding a view that already has a parent throws.
        if (isShowing()) {
            return;
        }
        ViewGroup parent = options.decorView != null ? options.decorView : activityContent();
        // With neither a decor view nor an Activity in the context chain, nothing is shown.
        if (parent != null) {
            parent.addView(rootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.requestFocus();
        }
    }

    private ViewGroup activityContent() {
        Context context = options.context;
        // Unwraps context wrappers until an Activity is reached; android.R.id.content is that
        // activity's content frame.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        // Over a view, showing means rootView is attached to a parent.
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void setKeyBackCancelable(boolean cancelable) {
        this.keyBackCancelable = cancelable;
        if (dialog != null) {
            // For the dialog this also decides whether back cancels it; the overlay path reads
            // keyBackCancelable in its key listener.
            dialog.setCancelable(cancelable);
        }
    }

    /**
     * The dialog of a picker built with isDialog(true), else null.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The view holding the picker's layout; its parent is a FrameLayout.
     */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    private static final class NumberAdapter implements WheelAdapter<String> {
        private final int min;
        private final int max;
        private final int shown;
        private final String format;

        /**
         * @param shown added to the value for display (Calendar months count from 0)
         */
        NumberAdapter(int min, int max, int shown, String format) {
            this.min = min;
            this.max = max;
            this.shown = shown;
            this.format = format;
        }

        @Override
        public int getItemsCount() {
            // Both ends are included, so months 2..11 give 10 items.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            // For example, a month wheel with min 2 shows "03" at index 0.
            return String.format(Locale.ROOT, format, min + index + shown);
        }

        @Override
        public int indexOf(String o) {
            // Builds every label and searches them; returns -1 when the text is not offered.
            List<String> all = new ArrayList<>();
            for (int i = 0; i < getItemsCount(); i++) {
                all.add(getItem(i));
            }
            return all.indexOf(o);
        }
    }

    private static final class TextAdapter implements WheelAdapter<String> {
        private final String[] items;

        TextAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public String getItem(int index) {
            return items[index];
        }

        @Override
        public int indexOf(String o) {
            // Linear search by equals; returns -1 when the text is absent.
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(o)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
