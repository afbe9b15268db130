// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    /** Called each time the user turns a wheel, with the date the wheels now show. */
    void onTimeSelectChanged(Date date);
}
