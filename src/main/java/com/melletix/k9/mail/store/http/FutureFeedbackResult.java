/*
 * Holds a serializable reply of code, message and a string var; a null or other code makes isOk
 * false.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

/**
 * 未来信反馈
 */

public class FutureFeedbackResult implements Serializable{
    public String code;
    public String message;
    public String var;

    /**
     * 请求是否正常
     *
     * @return true:正常
     */
    public boolean isOk(){
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
