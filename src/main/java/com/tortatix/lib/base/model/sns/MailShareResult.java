package com.tortatix.lib.base.model.sns;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class MailShareResult extends BaseResult implements Serializable {

    public MailShareBean var;

    /**
     * MailShareBean is a non-static inner class; it is Serializable like its enclosing result.
     */
    public class MailShareBean implements Serializable {
        public String id;
        public String shareUrl;
        public boolean pub;
    }
}
