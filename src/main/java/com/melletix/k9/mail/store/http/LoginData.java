/*
 * Holds a sid string together with a UserInfo; both start null.
 */
package com.melletix.k9.mail.store.http;

public class LoginData {
    public String sid;
    public UserInfo userInfo;
}
