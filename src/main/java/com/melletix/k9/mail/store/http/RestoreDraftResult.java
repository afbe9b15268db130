/*
 * Holds a status code and one nested draft record with text fields, flags and a list of
 * AttachmentBean; isOk is true only when code equals S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class RestoreDraftResult {

    public String code;

    public DraftMessage var;

    public boolean isOk(){return "S_OK".equals(code);}

    public class DraftMessage {
        public String id;
        public String account;
        public String subject;
        public String charset;
        public String content;
        public boolean isHtml;
        public boolean saveSentCopy;
        public int deliveryMsgType;

        public List<AttachmentBean> attachments;
    }
}
