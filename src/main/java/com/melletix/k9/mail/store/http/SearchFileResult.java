/*
 * Status code, message and a string list; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.util.ArrayList;

public class SearchFileResult {

    public String code;
    public ArrayList<String> var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}
}
