/*
 * Exposes the views a consecutive scroller scrolls and the currently active one.
 */
package com.tortatix.lib.base.widget.consecutivescroller;

import android.view.View;

import java.util.List;

public interface IConsecutiveScroller {
  List<View> getScrolledViews();

  View getCurrentScrollerView();
}
