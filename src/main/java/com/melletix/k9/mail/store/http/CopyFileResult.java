/*
 * Response holder whose var maps strings to strings; isOk requires code S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.HashMap;

public class CopyFileResult implements Serializable {

    public HashMap<String, String> var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

}
