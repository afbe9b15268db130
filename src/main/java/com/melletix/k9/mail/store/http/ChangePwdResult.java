/*
 * Response for a password change; isOk is true only for code S_OK.
 */
package com.melletix.k9.mail.store.http;

public class ChangePwdResult {

    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
