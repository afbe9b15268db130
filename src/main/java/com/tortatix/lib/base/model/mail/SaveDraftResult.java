/*
 * Response to saving a draft. isOk is true only for the exact code "S_OK", so a null code counts
 * as failure.
 */
package com.tortatix.lib.base.model.mail;

public class SaveDraftResult {
    public String code;
    public String var;
    public String message;
    public String draftId;

    public boolean isOk(){
        return "S_OK".equals(code);
    }
}
