/*
 * Holds the result of a message search: a status code, a message and a list of per-message
 * records. Each record carries text fields, numeric fields, a tag list and a nested block of
 * boolean flags. isOk is true only when code is exactly S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class SearchMessageBodyResult {

    public String code;
    public String message;

    public List<MessageBodyBean> var;

    public boolean isOk(){return "S_OK".equals(code);}

    /**
     * Static, so instances need no enclosing result object; the date fields stay plain strings and
     * are not parsed here.
     */
    public static class MessageBodyBean {
        public String id;
        public String rootid;
        public String hmid;
        public int priority;
        public String subject;
        public String summary;
        public String from;
        public String to;
        public int size;
        public int fid;
        public String sentDate;
        public String receivedDate;
        public int label0;
        public int backgroundColor;

        public FlagsBean flags;
        public String antiVirusStatus;
        public List<String> tag;

        /**
         * One boolean per flag, each false by default, so a flag that is never assigned reads as
         * unset.
         */
        public static class FlagsBean {
            public boolean deleted;
            public boolean replied;
            public boolean forwarded;
            public boolean attached;
            public boolean inlineAttached;
            public boolean voice;
            public boolean fax;
            public boolean locked;
            public boolean flagged;
            public boolean signed;
            public boolean encrypted;
            public boolean autodel;
            public boolean top;
            public boolean vip;
            public boolean popRead;
            public boolean deferHandle;
            public boolean linkAttached;
            public boolean draft;
            public boolean system;
            public boolean rcptSucceed;
            public boolean rcptQueued;
            public boolean rcptRead;
            public boolean read;
            public boolean rcptFailed;
        }
    }
}
