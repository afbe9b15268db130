/*
 * Event asking mail lists to refresh. It is keyed by an EnRefreshMessageListType, with an optional
 * string param and MessageInfo.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.model.mail.MessageInfo;

/**
 * 刷新邮件列表事件
 */
public class RefreshMessageListEvent {

    public EnRefreshMessageListType refreshMessageListType;//刷新类型

    public String param;//参数

    public MessageInfo messageInfo;

    /**
     * Leaves messageInfo null; use the three-argument form when a message must travel with the
     * event.
     */
    public RefreshMessageListEvent(EnRefreshMessageListType type, String param) {
        this.refreshMessageListType = type;
        this.param = param;
    }

    public RefreshMessageListEvent(EnRefreshMessageListType type, String param, MessageInfo mailBean) {
        this.refreshMessageListType = type;
        this.param = param;
        this.messageInfo = mailBean;
    }

    /**
     * Only the type is set here, so param and messageInfo stay null.
     */
    public RefreshMessageListEvent(EnRefreshMessageListType type) {
        this.refreshMessageListType = type;
    }


}
