package com.tortatix.lib.base.event;

/**
 * 待办刷新事件
 */
public class RefreshPendingEvent {
}
