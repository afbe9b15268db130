/*
 * Binds the top-level group rows of a two-level contact tree: each row shows a title, a child
 * count, a tri-state checkbox derived from how many child rows are checked, and an arrow that
 * follows the expanded state. Tapping the checkbox either checks or clears every child, refreshes
 * the whole adapter so the child rows redraw, and posts a RefreshFillSelectEvent on RxBus. Tapping
 * the row expands or collapses it with payload 110. That payload routes the rebind to the payload
 * overload, so only the arrow animates.
 */
package com.melletix.k9.ui.contacts.adapter;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.event.RefreshFillSelectEvent;
import com.hwangjr.rxbus.RxBus;

import java.util.List;

public class TeamContactFirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_team_contact_node_first;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        TeamContactFirstNode entity = (TeamContactFirstNode) data;
        helper.setText(R.id.title, entity.getTitle());
        helper.setImageResource(R.id.iv, R.drawable.ic_team_arrow_r);
        if (entity.getChildNode() != null) {
            helper.setText(R.id.tv_contact_count, entity.getChildNode().size() + "");
            // Checkbox state compares the checked count with the child count: all checked shows
            // the selected icon, some shows the half icon, none shows the empty icon; for example,
            // 2 of 5 checked gives the half icon.
            int checkedCount = getCheckedCount(entity);
            if (checkedCount >= entity.getChildNode().size()) {
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox_selected);
            } else if (checkedCount > 0) {
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox_half);
            } else {
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox);
            }
            // With no children the count is 0, which satisfies 0 >= 0 above and would show the
            // selected icon, so this resets it to the empty icon.
            if (entity.getChildNode().size() == 0) {
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox);
            }
            // checkedCount is captured at bind time, and each tap refreshes the adapter so the row
            // rebinds with a fresh count. If every child was checked, all are cleared; otherwise
            // all are checked, so 2 of 5 checked becomes 5 of 5.
            helper.findView(R.id.iv_check).setOnClickListener(v -> {
                for (BaseNode baseNode : entity.getChildNode()) {
                    TeamContactSecondNode secondNode = (TeamContactSecondNode) baseNode;
                    if (checkedCount >= entity.getChildNode().size()) {
                        secondNode.teamUserBean.checked = false;
                    } else {
                        secondNode.teamUserBean.checked = true;
                    }
                }
                getAdapter().notifyDataSetChanged();
                // Refreshing the whole adapter redraws the child rows' checkboxes as well as this
                // row, and the event lets subscribers recompute the selection.
                RxBus.get().post(new RefreshFillSelectEvent());
            });
        }
        // Full binds set the arrow angle without animation, because a recycled view may still
        // carry another row's rotation.
        setArrowSpin(helper, data, false);
    }

    /**
     * Partial refresh will come here.
     */
    @Override
    public void convert(BaseViewHolder helper, BaseNode data, List<?> payloads) {
        for (Object payload : payloads) {
            // 110 is the payload that onClick passes to expandOrCollapse, so only expand and
            // collapse toggles animate the arrow here; any other payload is ignored.
            if (payload instanceof Integer && (int) payload == 110) {
                // Arrow rotation
                setArrowSpin(helper, data, true);
            }
        }
    }

    /**
     * Arrow rotation
     */
    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        TeamContactFirstNode entity = (TeamContactFirstNode) data;
        ImageView imageView = helper.getView(R.id.iv);
        // Expanded rows point the arrow at 90 degrees and collapsed rows at 0; the animated path
        // rotates from the current angle over 200 ms.
        if (entity.isExpanded()) {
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
        // The last argument is the payload delivered to the payload convert overload, which
        // animates the arrow instead of rebinding the whole row.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    /**
     * 获取选中数量
     */
    public int getCheckedCount(TeamContactFirstNode entity) {
        int checkedCount = 0;
        if (entity == null || entity.getChildNode() == null) {
            return checkedCount;
        }
        // Each child is cast to TeamContactSecondNode, so a child of any other node type would
        // throw here.
        for (BaseNode baseNode : entity.getChildNode()) {
            TeamContactSecondNode secondNode = (TeamContactSecondNode) baseNode;
            if (secondNode.teamUserBean.checked) {
                checkedCount++;
            }
        }
        return checkedCount;
    }
}
