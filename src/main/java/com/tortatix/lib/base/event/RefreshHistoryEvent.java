package com.tortatix.lib.base.event;

/**
 * 刷新“发现”-消息全局搜索界面列表
 */
public class RefreshHistoryEvent {
}
