package com.tortatix.lib.base.event;

/**
 * 左侧菜单栏关闭事件
 */
public class DrawerLayoutCloseEvent {
}
