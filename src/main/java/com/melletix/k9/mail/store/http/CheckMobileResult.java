/*
 * Result of a mobile number check, with three predicates over its code and message.
 */
package com.melletix.k9.mail.store.http;

public class CheckMobileResult {

    public CheckData var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public boolean isBindPhone() {
        return "EX".equals(code);
    }

    /**
     * True only when code is S_OK and message matches one exact server text; any other wording
     * gives false.
     */
    public boolean isPerfectPhone() {
        return "S_OK".equals(code) && "该手机号已注册完美通行证，可立即登录".equals(message);
    }

    public class CheckData {
        public String message;
        public boolean isOk;
    }
}
