package com.tortatix.lib.base.event;

/**
 * 左侧菜单栏打开事件
 */
public class DrawerLayoutOpenEvent {
}
