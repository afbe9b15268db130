/*
 * Expandable tree node for one message header in a thread. It starts collapsed with no children,
 * and its ContentNode child is added once the body has been fetched.
 */
package com.tortatix.module.mail.read.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class InfoNode extends BaseExpandNode {
    private List<BaseNode> childNode;
    private MessageInfo messageInfo;


    public InfoNode(MessageInfo messageInfo) {
        this.childNode = new ArrayList<>();
        this.messageInfo = messageInfo;
        setExpanded(false);
    }


    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public MessageContent getMessageContent() {
        // Reads the body from child 0, which must be a ContentNode. With no child, the body is not
        // loaded yet and null is returned.
        if (childNode.isEmpty()) return null;

        return ((ContentNode) childNode.get(0)).getContentNode();
    }
}
