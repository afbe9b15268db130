/*
 * Event carrying the id of the message being viewed, given at construction.
 */
package com.tortatix.lib.base.event;

/**
 * 邮件查看 事件
 */
public class MessageViewEvent {

    public String msgId;

    public MessageViewEvent(String uid) {
        this.msgId = uid;
    }
}
