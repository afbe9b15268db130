package com.tortatix.lib.base.event;

/**
 * 邮件详情页打开下一封事件
 */
public class MessageOpenNextEvent {
}
