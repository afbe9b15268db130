/*
 * Result holder whose isOk is true only when code equals S_OK exactly, so a null or differently
 * cased code counts as failure.
 */
package com.melletix.k9.mail.store.http;

public class ReplyMessageResult {
    public String code;

    public SavedSentBean savedSent;

    public String sentTInfo;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class SavedSentBean {
        public String mid;
        public String imapFolder;
        public long imapID;
        public long usedCapacityKB;
        public long totalCapacity;
        public long mailSize;
        public int msid;
    }
}
