package com.tortatix.lib.base.event;

/**
 * 隐藏Loading框Dialog事件
 */
public class HideDialogEvent {
}
