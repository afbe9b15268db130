/*
 * Holds only code and message; isOk is true when code equals "S_OK" and false when it is null.
 */
package com.melletix.k9.mail.store.http;

/**
 * 信件打分数据结果
 */
public class FeedbackResult {
    public String code;
    public String message;

    /**
     * 请求是否正确成功
     *
     * @return true 请求正确
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }
}
