package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Level-one row of the tree: a title (group or department name) over its member rows. It starts
 * collapsed.
 */
public class FirstNode extends BaseExpandNode {
    private final List<BaseNode> childNode;
    private final String title;

    public FirstNode(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
        setExpanded(false);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
