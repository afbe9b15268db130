/*
 * Response model for creating a contact. It carries per-message severity and summary items, a
 * failIndex, and an exist check on the FA_EMAIL_EXISTS code.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class CreateContactResult extends BaseResult {

    public static class MessageErrorItem {
        public String severity;
        public String summary;
    }

    // FA_EMAIL_EXISTS 表示联系人邮箱已存在
    public boolean exist() {
        return "FA_EMAIL_EXISTS".equals(code);
    }

    public int failIndex;
    public List<MessageErrorItem> messages;
}
