/*
 * Event reporting the status of sending and draft handling for a floating window: type holds one
 * of nine STATUS_ codes, in groups of three (in progress, success, failure) for sending, saving a
 * draft and updating a draft, and id names the item.
 */
package com.tortatix.lib.base.event;

/**
 * 悬浮窗发信状态事件
 */
public class FloatWindowEvent {

    /**
     * 发信中
     */
    public static final int STATUS_SENDING = 1;

    /**
     * 发信成功
     */
    public static final int STATUS_SUCCESS = 2;

    /**
     * 发信失败
     */
    public static final int STATUS_FAIL = 3;

    /**
     * 正在保存草稿
     */
    public static final int STATUS_SAVING_DRAFT = 4;

    /**
     * 保存草稿成功
     */
    public static final int STATUS_SAVING_SUCCESS = 5;

    /**
     * 保存草稿失败
     */
    public static final int STATUS_SAVING_FAIL = 6;

    /**
     * 正在更新草稿
     */
    public static final int STATUS_EDITING_DRAFT = 7;

    /**
     * 更新草稿成功
     */
    public static final int STATUS_EDITING_SUCCESS = 8;

    /**
     * 更新草稿失败
     */
    public static final int STATUS_EDITING_FAIL = 9;

    /**
     * Nothing checks this value; if a sender never sets it, it stays 0, which matches no STATUS_
     * code.
     */
    public int type;

    public String id;

    public FloatWindowEvent() {
    }

    public FloatWindowEvent(String id) {
        this.id = id;
    }
}
