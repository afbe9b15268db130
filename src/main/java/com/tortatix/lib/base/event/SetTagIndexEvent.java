/*
 * Event carrying the index of the category tag that was tapped.
 */
package com.tortatix.lib.base.event;

/**
 * 群空间点击分类标签事件，设置索引index
 */
public class SetTagIndexEvent {

    public SetTagIndexEvent(int index) {
        this.index = index;
    }

    public int index;
}
