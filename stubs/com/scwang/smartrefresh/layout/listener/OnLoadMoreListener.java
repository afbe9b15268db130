// Stand-in for SmartRefreshLayout 1.x (not served by the registry): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    /** Called once the user has pulled the content up past the footer at its end and let go. */
    void onLoadMore(RefreshLayout refreshLayout);
}
