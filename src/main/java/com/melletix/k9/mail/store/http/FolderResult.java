/*
 * Holds the reply to creating a folder: var holds the new folder as a FileCenterBean, and isOk is
 * true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

/**
 * 创建文件夹实体
 */

public class FolderResult {
    public String code;
    public String message;
    public FileCenterBean var;

    /**
     * 是否在你创建的文件夹在服务器上正确
     *
     * @return true 创建在服务器上成功
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
