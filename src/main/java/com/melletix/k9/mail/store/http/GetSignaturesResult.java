/*
 * Lists signatures in var, each with id, name, default flag, HTML flag and content; isOk is true
 * only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

/**
 * 签名返回值实体
 */
public class GetSignaturesResult {
    public String code;
    public String message;
    public List<Signature> var;

    /**
     * 是否是一个正确的返回结果
     *
     * @return true:正确
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class Signature {
        public int id;
        public String name;
        public boolean isDefault;
        public boolean isHtml;
        public String content;
    }

    /**
     * Held as an int, the same type as Signature.id, so the two can be compared directly.
     */
    public static final int TEAM_SIGNATURE_ID = 101;
}
