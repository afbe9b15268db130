// Stand-in for SmartRefreshLayout 1.x (not served by the registry): only the members this app calls.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** Called once the user has pulled the content down past the header and let go. */
    void onRefresh(RefreshLayout refreshLayout);
}
