// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.List;

/** What a TimePickerBuilder collected, read by the TimePickerView it builds. */
public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    /** Which wheels show: year, month, day, hour, minute, second (further flags are ignored). */
    public boolean[] type = {true, true, true, false, false, false};
    public boolean isDialog;
    public int layoutRes;
    public CustomListener customListener;
    public int textSizeContent = 18;
    public String[] labels = {"", "", "", "", "", ""};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public ViewGroup decorView;
    public boolean outSideCancelable = true;
    public int outSideColor = Color.parseColor("#60000000");
    public boolean cyclic;
    /** The only minutes the minute wheel offers, when set. */
    public List<Integer> minuteList;
}
