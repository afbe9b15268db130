// Stand-in for SmartRefreshLayout 1.x (not served by the registry): only the members this app calls.
package com.scwang.smartrefresh.layout.constant;

/** Where a SmartRefreshLayout stands in its pull, refresh and load cycle. */
public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad, Loading
}
