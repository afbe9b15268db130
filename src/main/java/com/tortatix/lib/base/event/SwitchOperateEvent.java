package com.tortatix.lib.base.event;

/**
 * 切换操作栏事件
 */
public class SwitchOperateEvent {
}
