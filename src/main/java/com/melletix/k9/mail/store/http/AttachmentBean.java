/*
 * Serializable record of one mail attachment, with its name, type, size, origin and ids; getType
 * turns the from code into a source label.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

/**
 * 邮件附件
 */

public class AttachmentBean implements Serializable {

    /**
     * Origin codes stored in from and read by getType.
     */
    public static final int FROM_LOCAL_UPLOAD = 1;
    public static final int FROM_MY_SPACE = 2;
    public static final int FROM_ATTACHMENTS = 3;
    public static final int FROM_TEAM_SPACE = 4;
    public static final int FROM_FORWARD = 5;
    public static final int FROM_DRAFT = 6;

    public String name;
    public String contentType;
    public String type;
    public boolean inlined;
    public String _mid;
    public String _part;
    public int id;
    public String composeId;
    public String localUri;
    public int from;
    public long size;
    public boolean isVideo;
    public String creationDate;

    public String _enfUid;
    public int fid;

    public boolean addFlag;

    public AttachmentBean() {
    }

    public AttachmentBean(boolean addFlag) {
        this.addFlag = addFlag;
    }

    /**
     * The result depends on from, not on type. Local upload gives upload, my space and team space
     * both give netfolder, and attachments gives internal. Forward, draft and any other code,
     * including the default 0, return the type field as stored.
     */
    public String getType() {
        switch (from) {
            case FROM_LOCAL_UPLOAD:
                return "upload";
            case FROM_MY_SPACE:
                return "netfolder";
            case FROM_TEAM_SPACE:
                return "netfolder";
            case FROM_ATTACHMENTS:
                return "internal";
            case FROM_FORWARD:
                return type;
            case FROM_DRAFT:
                return type;
            default:
                return type;
        }
    }
}
