/*
 * Holds a code, message and one MetaData; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

public class MetaResult {

    public class MetaData {
        public boolean isLogin;
        public String domain;
        public UserInfo userInfo;
        public String supportTel;
    }

    public MetaData var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
