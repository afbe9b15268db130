/*
 * Status code plus an editable message with subject, content, recipients and attachments; it does
 * not extend BaseResult, so it declares its own code.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.model.filecenter.AttachmentBean;

import java.util.List;

public class EditMessageResult {

    public String code;
    public EditMessage var;

    /**
     * A null code returns false rather than throwing, since the constant is the receiver.
     */
    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class EditMessage {

        public int deliveryMsgType;
        public boolean isHtml;
        public String charset;
        public String subject;
        public String content;
        public String id;
        public boolean saveSentCopy;
        public String account;
        public List<AttachmentBean> attachments;
        public String[] to;
    }
}
