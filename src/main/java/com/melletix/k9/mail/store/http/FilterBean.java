/*
 * Carries either a chat address or an attachment type with attn, depending on which constructor is
 * used. The fields it doesn't set stay null.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class FilterBean implements Serializable {
    public String chatWithAddress;
    public String attType;
    public String attn;

    public FilterBean() {
    }

    public FilterBean(String address) {
        chatWithAddress = address;
    }

    public FilterBean(String attType, String attn) {
        this.attType = attType;
        this.attn = attn;
    }
}
