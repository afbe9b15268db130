/*
 * Base shape of a server reply: a status code and a message, where isOk is true only when the code
 * equals S_OK.
 */
package com.tortatix.lib.base.http;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public String code;

    public String message;

    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

}
