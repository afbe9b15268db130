package com.tortatix.lib.base.event;

/**
 * 邮件详情页中切换上一封邮件的按钮设为不可点击事件
 */
public class MessageNoPreEvent {
}
