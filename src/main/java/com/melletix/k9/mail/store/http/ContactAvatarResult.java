/*
 * Response for a contact avatar request; isOk is true only for code S_OK.
 */
package com.melletix.k9.mail.store.http;

public class ContactAvatarResult {

    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
