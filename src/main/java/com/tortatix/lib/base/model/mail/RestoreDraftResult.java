/*
 * Response to restoring a draft. It keeps its own code field instead of extending BaseResult. isOk
 * is true only when code equals "S_OK" exactly, and var holds the draft's recipients, subject,
 * body, attachments and message controls.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.model.filecenter.AttachmentBean;

import java.util.List;

public class RestoreDraftResult {

    public String code;
    public DraftMessage var;

    public boolean isOk(){
        return "S_OK".equals(code);
    }

    public class DraftMessage{
        public String id;
        public boolean isHtml;
        public String account;
        public String[] to;
        public String subject;
        public String charset;
        public int deliveryMsgType;
        public String content;
        public boolean saveSentCopy;
        public List<AttachmentBean> attachments;
        public MessageCtrls ctrls;
    }
}
