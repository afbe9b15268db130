package com.tortatix.lib.base.event;

/**
 * 更新未读数事件
 */
public class RefreshCountEvent {
}
