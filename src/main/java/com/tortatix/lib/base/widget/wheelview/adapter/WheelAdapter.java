/*
 * Supplies a wheel's items by count and index, and finds an item's index.
 */
package com.tortatix.lib.base.widget.wheelview.adapter;

public interface WheelAdapter<T> {

  int getItemsCount();

  T getItem(int index);

  int indexOf(T o);
}
