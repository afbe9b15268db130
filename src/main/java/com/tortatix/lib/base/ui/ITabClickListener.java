/*
 * Lets fragments react to tab clicks; the default does nothing.
 */
package com.tortatix.lib.base.ui;

public interface ITabClickListener {
    default void onTabClick(BaseFragment fragment, int tabPosition) {

    }
}
