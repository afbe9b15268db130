package com.tortatix.lib.base.event;

/**
 * 邮件详情页打开上一封事件
 */
public class MessageOpenPreEvent {
}
