/*
 * Leaf tree node that pairs one message's header info with its loaded body content.
 * MessageInfoProvider inserts it under an InfoNode once the body request succeeds, and
 * MessageContentProvider renders it.
 */
package com.tortatix.module.mail.read.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ContentNode extends BaseNode {

    private List<BaseNode> child;
    private MessageInfo info;
    private MessageContent content;

    public ContentNode(MessageInfo info, MessageContent content) {
        this.info = info;
        this.content = content;
    }

    @Override
    public List<BaseNode> getChildNode() {
        // The list is created on first call, so callers get an empty list instead of null.
        if (child == null) {
            child = new ArrayList<>();
        }
        return child;
    }

    public MessageContent getContentNode() {
        return content;
    }

    public MessageInfo getInfoNode() {
        return info;
    }
}
