/*
 * Carries one team member into the picker tree, next to a title and a child list.
 */
package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.tortatix.lib.base.model.user.TeamAddressResult;

import java.util.List;

/**
 * Level-two row of the team picker: one team member with its checked state.
 */
public class TeamContactSecondNode extends BaseExpandNode {
    private final List<BaseNode> childNode;
    private final String title;
    /**
     * The constructor leaves this null. The code that builds the tree sets it directly, and rows
     * must check it before reading member fields.
     */
    public TeamAddressResult.UserBean teamUserBean;

    public TeamContactSecondNode(List<BaseNode> childNode, String title) {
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
