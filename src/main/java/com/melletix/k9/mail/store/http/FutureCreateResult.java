/*
 * Holds a serializable reply whose var is a single string; isOk is true only when code equals
 * "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

/**
 * 创建未来信数据的返回值
 */

public class FutureCreateResult implements Serializable{
    public String code;
    public String message;
    public String var;

    /**
     * @return 返回的结果是否正常
     */
    public boolean isOk(){
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
