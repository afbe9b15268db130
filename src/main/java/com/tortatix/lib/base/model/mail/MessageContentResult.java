/*
 * Response wrapper carrying one MessageContent payload, with a getter and setter over the public
 * var field.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class MessageContentResult extends BaseResult {

    public MessageContent var;

    public MessageContent getVar() {
        return var;
    }

    public void setVar(MessageContent var) {
        this.var = var;
    }

}
