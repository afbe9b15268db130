package com.tortatix.lib.base.event;

/**
 * 点击草稿箱事件
 */
public class OpenDraftboxEvent {
}
