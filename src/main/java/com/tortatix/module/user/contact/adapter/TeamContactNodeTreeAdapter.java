/*
 * Tells the base adapter which view type each row of the flattened team tree has, by node class.
 * The constructor registers the two providers that draw those types, so the numbers returned here
 * must match theirs.
 */
package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Two-level tree: TeamContactFirstNode rows (type 1) over TeamContactSecondNode rows (type 2).
 */
public class TeamContactNodeTreeAdapter extends BaseNodeAdapter {

    public TeamContactNodeTreeAdapter() {
        super();
        addNodeProvider(new TeamContactFirstProvider());
        addNodeProvider(new TeamContactSecondProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof TeamContactFirstNode) {
            return 1;
        } else if (node instanceof TeamContactSecondNode) {
            return 2;
        }
        // A null entry or a node of any other class, such as those of the other tree, falls
        // through to -1.
        return -1;
    }
}
