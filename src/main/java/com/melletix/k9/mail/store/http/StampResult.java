/*
 * Status code, message and a string list; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.util.ArrayList;

public class StampResult {
    public boolean isOk(){return "S_OK".equals(code);}

    public String code;
    public String message;
    public ArrayList<String> var;
}
