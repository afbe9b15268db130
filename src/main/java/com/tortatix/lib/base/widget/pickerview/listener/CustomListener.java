package com.tortatix.lib.base.widget.pickerview.listener;

import android.view.View;

/**
 * Called once with the picker's own layout, to wire its buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
