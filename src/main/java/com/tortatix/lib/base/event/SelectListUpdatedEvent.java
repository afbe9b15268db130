package com.tortatix.lib.base.event;

/**
 * 已选列表修改事件
 */
public class SelectListUpdatedEvent {
}
