/*
 * Event telling receivers whether a skin change should also refresh network-related parts, chosen
 * per instance.
 */
package com.tortatix.lib.base.event;

/**
 * 如果需要修改皮肤，使用该事件
 */
public class ChangeSkinEvent {

    /**
     * 是否需要刷新有关网络请求的部分
     */
    public boolean needRefreshNetwork;

    /**
     * 默认是更新有关网络请求的部分
     */
    public ChangeSkinEvent() {
        needRefreshNetwork = true;
    }

    /**
     * Pass false to skip the network refresh that the no-argument constructor requests.
     */
    public ChangeSkinEvent(boolean needRefreshNetwork) {
        this.needRefreshNetwork = needRefreshNetwork;
    }
}
