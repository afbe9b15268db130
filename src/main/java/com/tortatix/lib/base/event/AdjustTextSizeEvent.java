package com.tortatix.lib.base.event;

/**
 * 本地邮箱-调整字体-改变信件大小事件
 */
public class AdjustTextSizeEvent {
}
