/*
 * Response wrapper whose var holds an HTML body plus attachments, with a getter and setter; the
 * content class is inner, not static, so constructing it with new needs an enclosing instance.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

/**
 * 邮件正文解密数据
 */

public class MessageDecryptResult extends BaseResult {

    public MessageDecryptContent var;

    public MessageDecryptContent getVar() {
        return var;
    }

    public void setVar(MessageDecryptContent var) {
        this.var = var;
    }

    public class MessageDecryptContent {
        public MessageBody html;
        //内联附件
        public Attachment inline;
        //非内联附件列表
        public List<Attachment> attachments;
    }
}
