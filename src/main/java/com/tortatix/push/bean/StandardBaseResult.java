/*
 * Wraps a server reply's code, message and payload of type T, readable only through getters.
 */
package com.tortatix.push.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/**
 * The push server's answer: code 1 ({@link com.tortatix.push.ResponseCode#PLATFORM_SUCCESS}) is
 * success; data holds the payload.
 */
public class StandardBaseResult<T> {
    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("data")
    private T data;

    /**
     * There are no setters, so values come from this constructor or from Gson filling the fields.
     */
    public StandardBaseResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
