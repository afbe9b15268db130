/*
 * Holds the state of one message as public boolean fields, all false by default. The flags cover
 * local state such as read, starred, draft and deleted, how far sending has got (queued, sent,
 * read by the recipient), and content markers such as attachments or calendar mail. Most flags
 * also have an is/set pair, but deferHandle, forwarded and replied have no accessors. MessageInfo
 * keeps one instance in its flags field and reads the scheduled-delivery flag through
 * isScheduleDelivery to choose how dates are shown. The object is Serializable, so it travels with
 * its MessageInfo.
 */
package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

/**
 * 邮件标记信息，关于邮件状态的标记
 */
public class MessageFlags implements Serializable {

    /**
     * 已删除
     */
    public boolean deleted = false;

    /**
     * 已读
     */
    public boolean read = false;
    /**
     * 带附件
     */
    public boolean attached = false;

    /**
     * 正在发送中，已转到后台队列
     */
    public boolean rcptQueued = false;

    /**
     * 已发送成功
     */
    public boolean rcptSucceed = false;
    /**
     * 对方已读
     */
    public boolean rcptRead = false;
    /**
     * 已标星
     */
    public boolean flagged = false;
    /**
     * 内联附件
     */
    public boolean inlineAttached = false;

    /**
     * 已转发
     */
    public boolean forwarded = false;

    /**
     * 已回复
     */
    public boolean replied = false;

    /**
     * 草稿
     */
    public boolean draft = false;

    public boolean deferHandle = false;
    // 是否定时发送邮件
    public boolean scheduleDelivery = false;
    // 是否为日历邮件
    public boolean calendar = false;

    /**
     * Read through MessageInfo.isScheduleDelivery; when true, MessageInfo.getReceivedDate returns
     * the scheduled-send label built from sentDate.
     */
    public boolean isScheduleDelivery() {
        return scheduleDelivery;
    }

    public void setScheduleDelivery(boolean scheduleDelivery) {
        this.scheduleDelivery = scheduleDelivery;
    }

    public boolean isCalendar() {
        return calendar;
    }

    public void setCalendar(boolean calendar) {
        this.calendar = calendar;
    }

    /**
     * The three rcpt flags track one outgoing message: handed to the background queue, sent
     * successfully, and read by the recipient. Nothing here keeps them consistent with each other.
     */
    public boolean isRcptQueued() {
        return rcptQueued;
    }

    public void setRcptQueued(boolean rcptQueued) {
        this.rcptQueued = rcptQueued;
    }

    public boolean isRcptSucceed() {
        return rcptSucceed;
    }

    public void setRcptSucceed(boolean rcptSucceed) {
        this.rcptSucceed = rcptSucceed;
    }

    public boolean isRcptRead() {
        return rcptRead;
    }

    public void setRcptRead(boolean rcptRead) {
        this.rcptRead = rcptRead;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isInlineAttached() {
        return inlineAttached;
    }

    public void setInlineAttached(boolean inlineAttached) {
        this.inlineAttached = inlineAttached;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public boolean isDraft() {
        return draft;
    }
}
