package com.tortatix.lib.base.widget.pickerview.listener;

import java.util.Date;

/**
 * Told the date each time a wheel of the picker comes to rest on another value.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
