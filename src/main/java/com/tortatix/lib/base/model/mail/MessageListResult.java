/*
 * Server reply for one page of the mail list: to BaseResult it adds a total count, a midoffset
 * value and the entries in var. lastIndex has no accessors and is only a public field.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

/**
 *  邮件列表返回
 */
public class MessageListResult extends BaseResult {
    public int total;
    public int midoffset;
    public List<MessageInfo> var;
    public int lastIndex;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMidoffset() {
        return midoffset;
    }

    public void setMidoffset(int midoffset) {
        this.midoffset = midoffset;
    }

    public List<MessageInfo> getVar() {
        return var;
    }

    public void setVar(List<MessageInfo> var) {
        this.var = var;
    }
}
