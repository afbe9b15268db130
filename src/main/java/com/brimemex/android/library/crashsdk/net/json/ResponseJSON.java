/*
 * Parsed response body that exposes only getCode. message and data appear only in toString, which
 * prints all three fields.
 */
package com.brimemex.android.library.crashsdk.net.json;

/**
 * 响应-响应体（code 0 为成功）
 */
public final class ResponseJSON {

    /**
     * 响应码，0 为成功
     */
    private int code;

    /**
     * 响应信息
     */
    private String message;

    /**
     * 响应数据
     */
    private DataJSON data;

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ResponseJSON{"
                + "code=" + code
                + ", message='" + message + '\''
                + ", data=" + data
                + '}';
    }
}
