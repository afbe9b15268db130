/*
 * Holds the reply to a file deletion; isOk is true only for the "S_OK" code and false when code is
 * null.
 */
package com.melletix.k9.mail.store.http;

public class DeleteFileResult {
    public String code;
    public String message;

    /**
     * 是否删除成功
     *
     * @return true:成功
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
