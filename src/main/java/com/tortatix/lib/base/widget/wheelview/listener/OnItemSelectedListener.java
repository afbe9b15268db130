/*
 * Callback that receives the index of the item chosen on a wheel.
 */
package com.tortatix.lib.base.widget.wheelview.listener;

public interface OnItemSelectedListener {
  void onItemSelected(int index);
}
