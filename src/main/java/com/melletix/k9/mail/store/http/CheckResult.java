/*
 * Result of an address check. The code alone decides isOk, while var carries the check's own
 * message and its separate isOk and isValid flags.
 */
package com.melletix.k9.mail.store.http;

/**
 * 检测邮箱地址是否可用
 */

public class CheckResult {

    public CheckData var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class CheckData {
        public String message;
        public boolean isOk;
        public boolean isValid;
    }
}
