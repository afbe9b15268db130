/*
 * Package-private holder of status code, auth type, redirect URL and guessed auth URL.
 */
package com.melletix.k9.mail.store.http;

/**
 * httpStore建立连接后返回的一些连接相关数据
 */
class ConnectionInfo {
    public short requiredAuthType;
    public int statusCode;
    public String redirectUrl;
    public String guessedAuthUrl;
}
