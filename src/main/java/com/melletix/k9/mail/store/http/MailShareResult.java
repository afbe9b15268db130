/*
 * Serializable response holding a code, message and one MailShareBean; isOk is true only when the
 * code equals S_OK, so null fails.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class MailShareResult implements Serializable {

    public static class MailShareBean implements Serializable {
        public String id;
        public boolean pub;
        public String shareUrl;
    }

    public String code;
    public MailShareBean var;
    public String message;

    public boolean isOk(){
        return "S_OK".equals(code);
    }
}
