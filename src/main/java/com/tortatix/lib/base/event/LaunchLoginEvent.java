package com.tortatix.lib.base.event;

/**
 * 调起登录Activity事件
 */
public class LaunchLoginEvent {
}
