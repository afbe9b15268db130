package com.melletix.k9.mail.store.http;

/**
 * The outer isOk() checks the code for S_OK and is separate from the isOk field inside
 * RegisterData; httpResult is a plain field held here.
 */
public class RegisterResult {

    public class RegisterData {
        public boolean isOk;
        public UserInfo userInfo;
        public boolean canBindMobile;
    }

    public String code;
    public String message;
    public RegisterData var;
    public HttpResult<String> httpResult;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
