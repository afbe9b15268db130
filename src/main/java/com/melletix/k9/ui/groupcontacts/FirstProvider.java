/*
 * Binds top-level group rows in a node-tree list, showing a title, an arrow icon and the number of
 * child nodes. A full bind sets the arrow's rotation at once from the node's expanded state. A tap
 * asks the adapter to expand or collapse the row and passes payload 110. The resulting partial
 * rebind reaches the payload overload, which animates the arrow instead of redrawing the whole
 * row.
 */
package com.melletix.k9.ui.groupcontacts;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;

import java.util.List;

public class FirstProvider extends BaseNodeProvider {

    @Override
    public int getLayoutId() {
        return R.layout.item_node_first;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        FirstNode firstNode = (FirstNode) data;
        helper.setText(R.id.title, firstNode.getTitle());
        helper.setImageResource(R.id.iv, R.drawable.zhankai);
        if (firstNode.getChildNode() != null) {
            // The count is the size of the child list, so a group with 3 children shows "3". A
            // null child list shows empty text rather than 0.
            helper.setText(R.id.tv_contact_count, firstNode.getChildNode().size() + "");
        } else {
            helper.setText(R.id.tv_contact_count, "");
        }
        // A full bind, including one on a recycled view, snaps the arrow to its final angle
        // without animating.
        setArrowSpin(helper, data, false);
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item, List<?> payload) {
        // Other payloads are ignored here, so a payload bind that does not carry 110 leaves the
        // row unchanged.
        for (Object payloadOfAny : payload) {
            // 110 is the payload passed when expanding or collapsing
            if (payloadOfAny instanceof Integer && (int) payloadOfAny == 110) {
                setArrowSpin(helper, item, true);
            }
        }
    }

    /**
     * Points the arrow at 90 degrees when the node is expanded and at 0 when it is collapsed. When
     * animating, the turn takes 200 ms and decelerates.
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        FirstNode node = (FirstNode) data;
        ImageView imageView = helper.getView(R.id.iv);
        if (node.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(90f)
                        .start();
            } else {
                imageView.setRotation(90f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(imageView).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                imageView.setRotation(0f);
            }
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Payload 110 must match the value checked in the payload overload of convert, or the
        // arrow would not turn after a tap.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    @Override
    public int getItemViewType() {
        // Type 1 differs from the 2 returned by SecondProvider, so the two row kinds get separate
        // layouts and providers.
        return 1;
    }
}
