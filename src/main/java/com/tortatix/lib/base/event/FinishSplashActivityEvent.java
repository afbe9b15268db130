package com.tortatix.lib.base.event;

/**
 * 关闭SplashActivity事件
 */
public class FinishSplashActivityEvent {
}
