/*
 * Attachment record for composing and forwarding mail. It keeps an int source code in from
 * alongside a stored type string. getType turns the source into one of the TYPE_ strings, and
 * isBigFile combines that with size and _mid to flag large net-folder files.
 */
package com.tortatix.lib.base.model.filecenter;

import android.text.TextUtils;

import java.io.Serializable;

public class AttachmentBean implements Serializable {

    /**
     * Values for from; getType maps each one to a type string.
     */
    public static final int FROM_LOCAL_UPLOAD = 1;
    public static final int FROM_MY_SPACE = 2;
    public static final int FROM_ATTACHMENTS = 3;
    public static final int FROM_TEAM_SPACE = 4;
    public static final int FROM_FORWARD = 5;
    public static final int FROM_DRAFT = 6;
    public static final int FROM_RE_EDIT = 7;
    /**
     * Possible results of getType; TYPE_TRS is the only one that overrides from.
     */
    public static final String TYPE_TRS = "trs";
    public static final String TYPE_NETFOLDER = "netfolder";
    public static final String TYPE_INTERNAL = "internal";//内部附件
    public static final String TYPE_UPLOAD = "upload";//上传的附件

    public String id = "0";
    public String name;
    public String contentType = "";
    public String url = "";
    public String type;
    public long size;
    public int fid;
    public FileCenterBean.MiscInfo misc;
    public String creationDate;
    public String localUri;
    public String mid = "";

    public boolean isVideo;
    public String resumeId = "";
    public Long resumeUpdateTime = 0L;
    public String _mid;
    public String _enfUid;
    public String _part;
    public boolean addFlag;
    public boolean isDownloading;
    public int from;
    public boolean inlined;
    public String composeId;
    public boolean compressed;
    public boolean uploadSuccess;

    public AttachmentBean() {

    }

    public AttachmentBean(boolean addFlag) {
        this.addFlag = addFlag;
    }

    public boolean isBigFile() {
        // The threshold is 50 * 1024 * 1024 = 52,428,800 bytes. A 60 MB file with from
        // FROM_TEAM_SPACE and a non-empty _mid passes all three checks and returns true.
        return size >= 50 * 1024 * 1024 && !TextUtils.isEmpty(_mid) && TYPE_NETFOLDER.equals(getType());
    }

    /**
     * A stored type of "trs" wins first. Otherwise the source decides, so FROM_FORWARD gives
     * "upload" even if type was "netfolder". A from value outside 1..7, such as the default 0,
     * returns the stored type unchanged.
     */
    public String getType() {
        if (TYPE_TRS.equals(type)) {
            return TYPE_TRS;
        }
        switch (from) {
            case FROM_LOCAL_UPLOAD:
            case FROM_FORWARD:
            case FROM_DRAFT:
            case FROM_RE_EDIT:
                return TYPE_UPLOAD;
            case FROM_MY_SPACE:
            case FROM_TEAM_SPACE:
                return TYPE_NETFOLDER;
            case FROM_ATTACHMENTS:
                return TYPE_INTERNAL;
        }
        return type;
    }
}
