/*
 * Reasons a refresh of the message list is requested, each carrying a snake_case action string
 * that getAction returns.
 */
package com.tortatix.lib.base.enums;

/**
 * function： 刷消息列表时的刷新类型
 */
public enum EnRefreshMessageListType {
    SaveDraft("save_draft"),// 保存草稿
    SentMessage("sent_message"),//发送邮件
    ReadMessage("read_message"),//读了邮件
    RefreshProfile("refresh_profile");//刷新profile信息

    private String action;

    EnRefreshMessageListType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
