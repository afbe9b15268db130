package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

/**
 * An attachment of a read message (attachments, inlineAttachments or trsAttachments of
 * MessageContent). Large (trs) attachments carry a key/code pair and an expiry time; the last
 * three fields are state the screens keep.
 */
public class Attachment implements Serializable {
    public String id;
    public String name;
    public String filename;
    public String contentType;
    public long contentLength;
    public long size;
    public long estimateSize;
    public String key;
    public String code;
    public String expiryTime;
    public String contentId;

    public boolean isTrsAttachment;
    public boolean isExpiry;
    public boolean isDownloading;

    public String getFileName() {
        return filename;
    }

    public void setFileName(String fileName) {
        this.filename = fileName;
    }

    public String getContentType() {
        return contentType;
    }
}
