// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.List;

/** Collects the options of a date and time picker; build() makes it. */
public class TimePickerBuilder {
    private final PickerOptions options = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options.context = context;
        options.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        options.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        options.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        options.isDialog = isDialog;
        return this;
    }

    /** The picker's layout; the wheels go into its ViewGroup with id timepicker, else at its end. */
    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        options.layoutRes = res;
        options.customListener = listener;
        return this;
    }

    /** Wheel text size in sp. */
    public TimePickerBuilder setContentTextSize(int textSize) {
        options.textSizeContent = textSize;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        options.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        options.date = date;
        return this;
    }

    /** The earliest and latest dates the wheels allow. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        options.startDate = startDate;
        options.endDate = endDate;
        return this;
    }

    /** Where a picker that is not a dialog is shown; by default the activity's content view. */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        options.outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setOutSideColor(int outSideColor) {
        options.outSideColor = outSideColor;
        return this;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        options.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setMinuteList(List<Integer> minuteList) {
        options.minuteList = minuteList;
        return this;
    }

    // The wheel look below (visible rows, line spacing, fading, divider colour) is not offered by the
    // platform wheels this stand-in uses.

    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean isAlphaGradient) {
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
