/*
 * Response for creating contacts. S_OK means success and FA_EMAIL_EXISTS is reported by exist,
 * while failIndex and the severity-and-summary messages give error detail.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class CreateContactResult {

    public String code;
    public String message;
    public int failIndex;
    public List<MessageErrorItem> messages;

    public boolean exist() {
        return "FA_EMAIL_EXISTS".equals(code);
    }

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public static class MessageErrorItem {
        public String severity;
        public String summary;
    }
}
