/*
 * Standalone response model for a mail time search. It declares its own code, message, keywords
 * and a list of MessageInfo.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.model.mail.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件时间搜索返回参数
 */

public class HistoryMessageResult {
    public List<String> keywords;
    public String code;
    public String message;
    public ArrayList<MessageInfo> var;

    /**
     * Only the exact code "S_OK" counts as success; a null code gives false.
     */
    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
