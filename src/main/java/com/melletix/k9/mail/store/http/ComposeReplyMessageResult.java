/*
 * Response holding a prepared reply: its id, charset, subject, content, flags for HTML, sent copy
 * and reply-to-all, and its recipients.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class ComposeReplyMessageResult {

    public ReplyMessage var;
    public String code;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class ReplyMessage {
        public String id;
        public String charset;
        public String account;
        public boolean isHtml;
        public boolean saveSentCopy;
        public boolean replyToAll;
        public String subject;
        public int deliveryMsgType;
        public String content;
        /**
         * Reuses AttachmentBean, so each entry's getType follows its from code.
         */
        public List<AttachmentBean> attachments;
        public String[] to;
    }
}
