package com.tortatix.lib.base.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the date the picker hands back (TimePickerView.returnData).
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
