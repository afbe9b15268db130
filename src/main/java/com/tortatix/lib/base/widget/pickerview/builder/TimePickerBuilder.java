/*
 * Gathers the options of a time picker as public fields; each setter stores one value and returns
 * this for chaining. build() passes the builder itself to TimePickerView. The view keeps this
 * object and reads some fields again after construction: the range, the type flags,
 * outSideCancelable and the change listener. Changing those on the builder later therefore affects
 * a picker already built.
 */
package com.tortatix.lib.base.widget.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.tortatix.lib.base.widget.pickerview.listener.CustomListener;
import com.tortatix.lib.base.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.tortatix.lib.base.widget.pickerview.listener.OnTimeSelectListener;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the options of a TimePickerView. The layout given to setLayoutRes holds the wheels (ids
 * year, month, day, hour, min, second, am_pm) and the buttons that the CustomListener wires.
 */
public class TimePickerBuilder {

    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    /** year, month, day, hour, minute, second, am/pm */
    public boolean[] type = {true, true, true, false, false, false, false};
    /**
     * Zero means the picker's default layout.
     */
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    public int contentTextSize = 18;
    /**
     * Labels in wheel order, year to second. TimePickerView leaves wheels past the array's end
     * without a label and never labels the am/pm wheel.
     */
    public String[] labels = new String[6];
    public int itemVisibleCount = 7;
    public float lineSpacingMultiplier = 1.6f;
    public boolean alphaGradient;
    /**
     * The initial date; null means the current time when the picker is built.
     */
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public ViewGroup decorView;
    /**
     * In a dialog this sets cancel on touch outside. Over a view, a click on the backdrop
     * dismisses the picker while it is true.
     */
    public boolean outSideCancelable = true;
    /**
     * Backdrop colour, used only when the picker is shown over a view, not in a dialog.
     */
    public int outSideColor = 0x66000000;
    /**
     * Given to every wheel, whether shown or hidden.
     */
    public int dividerColor = 0xFFD5D5D5;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // The array is stored, not copied. TimePickerView treats missing entries and a null array
        // as hidden wheels.
        this.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        this.layoutRes = res;
        // The listener gets the inflated layout once, after the wheels are set up and turned to
        // the initial date.
        this.customListener = listener;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        this.contentTextSize = size;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        this.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        this.itemVisibleCount = count;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Earliest and latest date the wheels offer; either may be null for no bound.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * Shows the picker inside this view instead of over the activity.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setOutSideColor(int color) {
        this.outSideColor = color;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public TimePickerView build() {
        // Inflates the layout, sets up the wheels and, when isDialog, creates the dialog; nothing
        // is shown until show().
        return new TimePickerView(this);
    }
}
