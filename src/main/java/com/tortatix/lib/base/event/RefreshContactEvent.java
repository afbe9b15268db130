package com.tortatix.lib.base.event;

/**
 * 邮箱-联系人页面更新事件
 */
public class RefreshContactEvent {
}
