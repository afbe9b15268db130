/*
 * Response with a string payload; isOk is true only for code S_OK, and false when code is null.
 */
package com.melletix.k9.mail.store.http;

public class ApprovalMailResult {

    public String var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

}
