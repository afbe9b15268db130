/*
 * Plain data holder for a past mail message, with sender, recipients, subject, dates, size, flags
 * and display colour. The ids start empty and fid starts at -1 until they are filled in.
 */
package com.tortatix.lib.base.model.contact;

import com.tortatix.lib.base.model.mail.MessageFlags;

public class HistoryMessage {
    public String id = "";
    public String hmid = "";
    public String rootid = "";
    public String from;
    public String to;
    public String subject = null;
    public long size = 0L;
    public int fid = -1;
    public String modifiedDate;
    public String sentDate;
    public String receivedDate;
    public int priority;
    public String[] fromAttrs = null;
    public String[] toAttrs = null;
    public String ref;
    public String summary;
    public MessageFlags flags;
    public int backgroundColor;
}
