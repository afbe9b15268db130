/*
 * Loose reply shape whose var is an untyped Object; ResponseConverter uses it to test what kind of
 * payload the server sent, and isOk checks for S_OK.
 */
package com.tortatix.lib.base.http;

import java.io.Serializable;

public class TempResult implements Serializable {

    public String code;

    public String message;

    public Object var;

    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

}
