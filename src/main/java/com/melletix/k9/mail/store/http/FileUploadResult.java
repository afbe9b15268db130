/*
 * Holds a reply whose var is a single string; isOk is true only when code equals "S_OK", and false
 * for null.
 */
package com.melletix.k9.mail.store.http;

/**
 * 文件分段上传实体
 */
public class FileUploadResult {
    public String code;
    public String message;
    public String var;

    /**
     * 判断状态是否正常
     *
     * @return true：正常
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

}
