/*
 * Mutable event with one public flag that stays false until a sender sets it.
 */
package com.tortatix.lib.base.event;

/**
 * 用于更改“发现”图标是否显示小黄点
 */
public class ChangeDiscoveryLabelEvent {

    public boolean isShow;

}
