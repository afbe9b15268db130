package com.tortatix.lib.base.event;

/**
 * 个人资料编辑页面刷新事件
 */
public class RefreshInfoEvent {
}
