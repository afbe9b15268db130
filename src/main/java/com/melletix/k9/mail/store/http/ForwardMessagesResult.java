/*
 * Holds the reply to a forward request; it has no message field. var describes the prepared
 * message: its account, subject, attachments, charset, content with an isHtml flag, delivery type
 * and whether a sent copy is saved. isOk is true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

/**
 * 返回的转发实体
 */

public class ForwardMessagesResult {

    public String code;
    public ForwardMessage var;

    /**
     * 结果是否正常
     *
     * @return true 正常
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class ForwardMessage {
        public String id;
        public String account;
        public List<AttachmentBean> attachments;
        public String charset;
        public String content;
        public boolean isHtml;
        public int deliveryMsgType;
        public boolean saveSentCopy;
        public String subject;
    }
}
