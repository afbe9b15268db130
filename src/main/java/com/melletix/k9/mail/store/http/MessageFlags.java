/*
 * Plain holder of per-message booleans, each false until set and each with a getter and setter.
 * HttpMessage reads read, flagged and attached from it for isRead, isFlagged, isSet and
 * hasAttachments, and treats a missing MessageFlags object as all false. The remaining fields,
 * including the three receipt states and deleted, are only stored and returned here.
 */
package com.melletix.k9.mail.store.http;

public  class MessageFlags {
    public boolean deleted = false; //邮件是否删除
    public boolean read = false; //邮件是否已读
    public boolean attached = false; //是否有附件
    public boolean rcptQueued = false; //是否送到队列通知
    public boolean rcptSucceed = false; //是否确认通知发送成功
    public boolean rcptRead = false; //确认通知是否已读
    public boolean flagged = false; //邮件是否设置星标
    public boolean inlineAttached = false; //邮件是否有内联附件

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
}
