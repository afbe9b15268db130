/*
 * Response for creating a user folder, with a string array in var; isOk requires S_OK.
 */
package com.melletix.k9.mail.store.http;

public class CreateUserFolderResult {

    public String[] var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
