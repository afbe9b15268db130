/*
 * Event carrying the tag list for the tag tabs and deriving the tags' display names.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.manager.MessageTagStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件列表（按标签分类）界面-标签页列表更新事件
 */
public class RefreshTagListEvent {

    public List<MessageTagStyle> tagList;//列表

    public RefreshTagListEvent(List<MessageTagStyle> list) {
        this.tagList = list;
    }

    /**
     * Returns null rather than an empty list when tagList is null or empty. Otherwise it returns
     * each tag's text in list order, so two tags give two names.
     */
    public List<String> getTagNameList() {
        if (tagList == null || tagList.isEmpty()) {
            return null;
        }
        List<String> nameList = new ArrayList<>();
        for (MessageTagStyle tag : tagList) {
            nameList.add(tag.text);
        }
        return nameList;
    }
}
