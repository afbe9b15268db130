package com.tortatix.lib.base.http;

import java.io.IOException;

/**
 * A failed request as the screens see it: the server code in status (or "" when there is none), the text to
 * show, and, when the server sent a scalar "var", the parsed envelope. It is an IOException so
 * that ResponseConverter can throw it from inside Retrofit.
 */
public class CustomException extends IOException {

    public String status;

    public String msg;

    public TempResult tempResult;

    public CustomException(String status, String msg) {
        super(msg);
        this.status = status;
        this.msg = msg;
    }
}
