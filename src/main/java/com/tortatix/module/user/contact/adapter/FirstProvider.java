/*
 * Draws first-level group nodes in a node-tree adapter: the title, the number of children, and an
 * arrow that points right when collapsed and down when expanded. A click asks the adapter to
 * expand or collapse the node, with payload 110. The adapter then rebinds that row through the
 * payload convert, which animates the arrow over 200 ms instead of redrawing the whole row. A full
 * bind sets the arrow angle directly from isExpanded.
 */
package com.tortatix.module.user.contact.adapter;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.module.user.R;

import java.util.List;

public class FirstProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        // The adapter uses this type to send rows to this provider, so it must differ from the
        // types of other providers on the same adapter.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_item_node_first;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode data) {
        // The cast assumes that only FirstNode items are given view type 1.
        FirstNode entity = (FirstNode) data;
        holder.setText(R.id.title, entity.getTitle());
        holder.setImageResource(R.id.iv, R.drawable.zhankai);
        if (entity.getChildNode() != null) {
            // The count is set only when children exist. Otherwise the count text is cleared.
            holder.setText(R.id.tv_contact_count, entity.getChildNode().size() + "");
        } else {
            holder.setText(R.id.tv_contact_count, "");
        }

        // A full bind sets the angle directly; only the payload bind animates.
        setArrowSpin(holder, data, false);
    }


    @Override
    public void convert(BaseViewHolder holder, BaseNode data, List<?> payloads) {
        // Payload 110 is sent by onClick when the node expands or collapses
        for (Object payload : payloads) {
            // Payloads that are not Integer, and Integer payloads other than 110, are ignored, so
            // the row keeps its current look.
            if (payload instanceof Integer) {
                if ((int) payload == 110) {
                    setArrowSpin(holder, data, true);
                }
            }
        }
    }

    /**
     * Expanded nodes turn the arrow to 90 degrees and collapsed nodes to 0. With animation, a 200
     * ms decelerating rotation runs to that angle from wherever the arrow is now.
     */
    private void setArrowSpin(BaseViewHolder holder, BaseNode data, boolean isAnimate) {
        FirstNode firstNode = (FirstNode) data;
        ImageView view = holder.getView(R.id.iv);
        if (firstNode.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(view).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(90f).start();
            } else {
                view.setRotation(90);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(view).setDuration(200).setInterpolator(new DecelerateInterpolator()).rotation(0f).start();
            } else {
                view.setRotation(0);
            }
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // The arguments ask for animation and adapter notification. The final 110 is the payload
        // that makes the payload convert run setArrowSpin with animation.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }
}
