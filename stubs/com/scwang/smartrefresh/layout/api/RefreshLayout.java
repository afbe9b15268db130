// Stand-in for SmartRefreshLayout 1.x (not served by the registry): only the members this app calls.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    RefreshLayout setEnableOverScrollBounce(boolean enabled);

    /** Ends a refresh: the header closes and the state goes back to None. */
    RefreshLayout finishRefresh();

    /** Ends a load: the footer closes and the state goes back to None. */
    RefreshLayout finishLoadMore();

    RefreshState getState();
}
