/*
 * Holds a reply whose var describes an attachment (id, file name, size, content type), plus a
 * composeId and a connection count kept as a string; isOk is true only for "S_OK".
 */
package com.melletix.k9.mail.store.http;

public class DirectDataResult {
    public String code;
    public String message;
    public String composeId;
    public String currentConnectionCount;
    public DirectDataBean var;

    /**
     * 获取到的是否是一个正确的结果
     *
     * @return true 是
     */
    public boolean isOk() {
        return HttpConstants.HTTP_CODE_SUCCESS.equals(code);
    }

    public class DirectDataBean {
        public int attachmentId;
        public String fileName;
        public int size;
        public String contentType;
    }
}
