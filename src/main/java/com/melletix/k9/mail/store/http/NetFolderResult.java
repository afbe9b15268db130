/*
 * Holds a code, message and one fileId bean; isOk checks for S_OK.
 */
package com.melletix.k9.mail.store.http;

public class NetFolderResult {

    public class NetFolderBean {
        public String fileId;
    }

    public String code;
    public NetFolderBean var;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
