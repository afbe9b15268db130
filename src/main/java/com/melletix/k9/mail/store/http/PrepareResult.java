package com.melletix.k9.mail.store.http;

public class PrepareResult {

    public class PrepareBean {
        public int attachmentId;
        public String fileName;
        public String contentType;
        public int size;
    }

    /**
     * Compared by the two helpers below: S_OK means success and FA_OVERFLOW is reported
     * separately; any other value, including null, makes both false.
     */
    public String code;
    public PrepareBean var;
    public int currentConnectionCount;
    public String acceptEncoding;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public boolean isOverFlow() {
        return "FA_OVERFLOW".equals(code);
    }
}
