/*
 * Event tracking a post's upload progress by its local id; isLast and uploadSuccess stay false
 * until set after construction.
 */
package com.tortatix.lib.base.event;

/**
 * 发布动态 过程事件
 */
public class RefreshNoteEvent {

    public long localId;// 本地id

    public boolean start ;// 开始

    public boolean isLast;//最后一张图片

    public boolean uploadSuccess;//上传成功

    public RefreshNoteEvent(long localId, boolean start) {
        this.localId = localId;
        this.start = start;
    }

}
