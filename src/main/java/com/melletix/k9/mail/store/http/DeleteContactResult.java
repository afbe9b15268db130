/*
 * Holds the reply to a contact deletion; isOk is true only when code equals "S_OK", so a null code
 * counts as failure.
 */
package com.melletix.k9.mail.store.http;

/**
 * 删除联系人返回结果
 */

public class DeleteContactResult {
    public String code;
    public String message;

    /**
     * 联系人删除结果
     *
     * @return true 删除正常
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
