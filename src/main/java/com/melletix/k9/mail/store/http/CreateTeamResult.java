/*
 * Serializable response for creating a team; isOk is true only for code S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class CreateTeamResult implements Serializable {

    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
