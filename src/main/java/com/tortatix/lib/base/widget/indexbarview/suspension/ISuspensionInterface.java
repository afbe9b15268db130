package com.tortatix.lib.base.widget.indexbarview.suspension;

/**
 * Implemented by list items that can supply the text of a floating header.
 */
public interface ISuspensionInterface {
  /**
   * 返回悬浮栏需要显示的字段
   *
   * @return TAG
   */
  String getSuspensionTag();

  /**
   * 是否显示悬浮栏(有时候会有不显示的需求)
   *
   * @return true(显示),false(不显示)
   */
  boolean isShowSuspension();
}
