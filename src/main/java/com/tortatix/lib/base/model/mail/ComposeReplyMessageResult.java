/*
 * Status code plus a reply draft with subject, content, recipients, attachments and send options;
 * it does not extend BaseResult, so it declares its own code field.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.model.filecenter.AttachmentBean;

import java.util.List;

public class ComposeReplyMessageResult {

    public String code;
    public ReplyMessage var;

    /**
     * The constant is the receiver, so a null code gives false instead of throwing.
     */
    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class ReplyMessage {
        public int deliveryMsgType;
        public boolean isHtml;
        public String charset;
        public String subject;
        public String content;
        public String id;
        public boolean saveSentCopy;
        public boolean replyToAll;
        public String account;
        public List<AttachmentBean> attachments;
        public String[] to;
    }
}
