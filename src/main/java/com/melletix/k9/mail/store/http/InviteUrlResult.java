/*
 * Holds a response code, a var string and a message; isOk is true only for the code S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class InviteUrlResult implements Serializable {
    public String code;
    public String var;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
