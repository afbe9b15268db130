/*
 * Contract for turning a raw server response string into a typed result.
 */
package com.tortatix.push.config;

/**
 * Description: 返回报文解析器
 */

public abstract interface ResponseParser<T> {

    public abstract T parseResponse(String response)
            throws Exception;
}
