package com.tortatix.lib.base.event;

/**
 * 简历页面列表刷新事件
 */
public class RefreshResumeListEvent {
}
