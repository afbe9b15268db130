/*
 * Response for an SMS code check; isOk is true only for code S_OK.
 */
package com.melletix.k9.mail.store.http;

public class CheckSmsCodeResult {

    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
