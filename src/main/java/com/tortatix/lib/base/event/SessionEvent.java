package com.tortatix.lib.base.event;

/**
 * session过期事件
 */
public class SessionEvent {
}
