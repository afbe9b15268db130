/*
 * Response for a compose request; var holds the draft's id, account, subject, content, modified
 * date and send flags, and isOk requires S_OK.
 */
package com.melletix.k9.mail.store.http;

public class ComposeResult {

    public ComposeData var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class ComposeData {
        public String id;
        public String account;
        public boolean isHtml;
        public String modifiedDate;
        public boolean saveSentCopy;
        public String subject;
        public int deliveryMsgType;
        public String content;
    }
}
