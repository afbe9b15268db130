/*
 * Holds a list of file-center entries in var; isOk is true only for the "S_OK" code.
 */
package com.melletix.k9.mail.store.http;

import java.util.ArrayList;

/**
 * 文件记录实体
 */

public class FileCenterModel {

    public String code;
    public String message;
    public ArrayList<FileCenterBean> var;

    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

}
