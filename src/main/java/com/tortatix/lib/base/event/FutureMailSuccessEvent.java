package com.tortatix.lib.base.event;

/**
 * 未来邮件发送成功后事件
 */
public class FutureMailSuccessEvent {
}
