/*
 * Event carrying one int id, supplied by its only constructor.
 */
package com.tortatix.lib.base.event;

/**
 * 更改文件夹的收件箱id事件
 */
public class ChangeFolderInboxEvent {

    public int id;

    public ChangeFolderInboxEvent(int id) {
        this.id = id;
    }
}
