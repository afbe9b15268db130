// Stand-in for Android-PickerView (not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    /** Receives the picker's own layout once it is inflated, to wire its buttons. */
    void customLayout(View v);
}
