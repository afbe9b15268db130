// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The date the wheels show when the picker hands it back; v is the view the picker was shown for. */
    void onTimeSelect(Date date, View v);
}
