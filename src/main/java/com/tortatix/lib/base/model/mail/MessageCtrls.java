/*
 * Per-message control values: a tag, a wmi value and a comma-separated at list that hasAtMe
 * searches for a given email.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import java.io.Serializable;

public class MessageCtrls implements Serializable{

    public String tag;//标签的ID
    public String wmi;
    public String at;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWmi() {
        return wmi;
    }

    public void setWmi(String wmi) {
        this.wmi = wmi;
    }

    public String getTagString() {
        return tag;
    }

    public MessageCtrls(String tag, String wmi) {
        this.tag = tag;
        this.wmi = wmi;
    }

    public boolean hasAtMe(String email) {
        if (TextUtils.isEmpty(at) || TextUtils.isEmpty(email)) {
            return false;
        }

        String[] atSep = at.split(",");
        // ",".split(",") yields zero entries, which this length check turns into false.
        if (atSep == null || atSep.length == 0) {
            return false;
        }

        for (int i = 0; i < atSep.length; i++) {
            if (email.equalsIgnoreCase(atSep[i])) {
                return true;
            }
        }

        return false;
    }
}
