/*
 * Gives the text a picker wheel shows for one data item.
 */
package com.tortatix.lib.base.widget.wheelview.interfaces;

public interface IPickerViewData {
  String getPickerViewText();
}
