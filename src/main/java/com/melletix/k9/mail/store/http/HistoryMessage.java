/*
 * Summarises one history message: ids, size, folder id, sender and recipients with attribute
 * arrays, string dates, flags and subject.
 */
package com.melletix.k9.mail.store.http;

public class HistoryMessage {
    public String id;
    public String hmid;
    public String rootid;
    public long size;
    public int fid;
    public String[] fromAttrs;
    public String from;
    public String[] toAttrs;
    public String to;
    public int priority;
    public String modifiedDate;
    public String receivedDate;
    public String sentDate;
    public MessageFlags flags;
    public String summary;
    public String ref;
    public String subject;
    public int backgroundColor;
    {
        id = "";
        hmid = "";
        rootid ="";
        size = 0 ;
        fid = -1;
        fromAttrs = null;
        toAttrs = null;
        subject = null;
    }
}
