/*
 * Gives each row of the flattened tree a view type from its node class. The base adapter then
 * draws the row with the provider registered for that type, so the numbers returned here must
 * match the types of FirstProvider and SecondProvider.
 */
package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * Two-level tree: FirstNode rows (type 1, groups or departments) over SecondNode rows (type 2, contacts).
 */
public class NodeTreeAdapter extends BaseNodeAdapter {

    public NodeTreeAdapter() {
        super();
        addNodeProvider(new FirstProvider());
        addNodeProvider(new SecondProvider());
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof FirstNode) {
            return 1;
        } else if (node instanceof SecondNode) {
            return 2;
        }
        // A null entry or any other node class falls through to -1.
        return -1;
    }
}
