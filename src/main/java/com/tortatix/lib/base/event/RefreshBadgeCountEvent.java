package com.tortatix.lib.base.event;

/**
 * 更新badge事件
 */
public class RefreshBadgeCountEvent {
}
