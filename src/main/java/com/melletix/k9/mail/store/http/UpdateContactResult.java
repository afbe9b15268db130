/*
 * Status code and message; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

public class UpdateContactResult {

    public String code;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}
}
