/*
 * Response wrapper whose payload is a forward draft: subject, content, charset, HTML flag, send
 * options and an attachment list.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;

import java.util.List;

public class ForwardMessagesResult extends BaseResult {

    public ForwardMessage var;

    public class ForwardMessage {
        public String charset;
        public String subject;
        public String content;
        public boolean isHtml;
        public String id;
        public int deliveryMsgType;
        public boolean saveSentCopy;
        public String account;
        public List<AttachmentBean> attachments;
    }
}
