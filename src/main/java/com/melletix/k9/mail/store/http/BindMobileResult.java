/*
 * Response for binding a mobile number; isOk is true only for code S_OK.
 */
package com.melletix.k9.mail.store.http;

public class BindMobileResult {

    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
