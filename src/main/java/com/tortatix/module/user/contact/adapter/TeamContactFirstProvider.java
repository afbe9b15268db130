/*
 * Renders first-level group rows (view type 1) for picking team collaborators: title, member
 * count, a three-state checkbox and an arrow that shows whether the group is expanded. The
 * checkbox state comes from how many TeamContactSecondNode children are checked. Tapping it checks
 * or unchecks them all, refreshes the whole adapter and posts a RefreshFillSelectEvent on RxBus.
 * Tapping the row expands or collapses it with payload 110, which the payload overload turns into
 * an animated arrow turn instead of a full rebind.
 */
package com.tortatix.module.user.contact.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.event.RefreshFillSelectEvent;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.module.user.R;

import java.util.List;

/**
 * 团队邮箱 协作人员一级节点 provider
 */
public class TeamContactFirstProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.user_item_team_contact_node_first;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        TeamContactFirstNode entity = (TeamContactFirstNode) data;
        helper.setText(R.id.title, entity.getTitle());
        helper.setImageResource(R.id.iv, R.drawable.ic_team_arrow_r);
        if (entity.getChildNode() != null){
            helper.setText(R.id.tv_contact_count, entity.getChildNode().size() + "");

            ImageView ivCheck = helper.getView(R.id.iv_check);
            int color;
            // All children checked gives the selected box, some gives the half box, and none gives
            // the empty box. For example, 3 of 5 checked shows the half box in the theme colour.
            int checkedCount = getCheckedCount(entity);
            if (checkedCount >= entity.getChildNode().size()){
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox_selected);
                color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            }
            else if (checkedCount > 0){
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox_half);
                color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            }else{
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox);
                color = Color.parseColor("#BCBDC3");
            }

            // With no children, 0 >= 0 would pick the selected branch above, so the empty grey box
            // is forced here.
            if (entity.getChildNode().size() == 0){
                helper.setImageResource(R.id.iv_check, R.drawable.ic_file_checkbox);
                color = Color.parseColor("#BCBDC3");
            }

            ChangeSkinManager.getInstance().changeImageColor(color, ivCheck);

            // checkedCount is captured when the row is bound. If every child was checked they are
            // all unchecked, otherwise they are all checked. notifyDataSetChanged rebinds the row,
            // which refreshes the captured count.
            helper.findView(R.id.iv_check).setOnClickListener(v -> {
                for (BaseNode baseNode : entity.getChildNode()) {
                    TeamContactSecondNode node = (TeamContactSecondNode) baseNode;

                    if (checkedCount >= entity.getChildNode().size()){
                        node.teamUserBean.checked = false;
                    }else{
                        node.teamUserBean.checked = true;
                    }
                }

                getAdapter().notifyDataSetChanged();
                // Tells other listeners that the selection has changed.
                RxBus.get().post(new RefreshFillSelectEvent());
            });
        }

        setArrowSpin(helper, data, false);
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data, List<?> payloads) {
        for (Object payload : payloads) {
            // 110 matches the payload sent from onClick; other payloads are ignored here.
            if (payload instanceof Integer && (int) payload == 110) {
                setArrowSpin(helper, data, true);
            }
        }
    }

    /**
     * 已选中的联系人count
     */
    public int getCheckedCount(TeamContactFirstNode entity){
        // A null entity or child list gives 0. The cast assumes every child is a
        // TeamContactSecondNode.
        int count = 0;
        if (entity != null && entity.getChildNode() != null){
            for (BaseNode baseNode : entity.getChildNode()) {
                TeamContactSecondNode node = (TeamContactSecondNode) baseNode;
                if (node.teamUserBean.checked){
                    count++;
                }
            }
        }
        return count;
    }

    private void setArrowSpin(BaseViewHolder helper, BaseNode data, boolean isAnimate) {
        TeamContactFirstNode entity = (TeamContactFirstNode) data;
        ImageView view = helper.getView(R.id.iv);
        // The arrow points right at 0° when collapsed and down at 90° when expanded; the turn
        // takes 200 ms only when animated.
        if (entity.isExpanded()) {
            if (isAnimate) {
                ViewCompat.animate(view)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(90f)
                        .start();
            } else {
                view.setRotation(90f);
            }
        } else {
            if (isAnimate) {
                ViewCompat.animate(view)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                view.setRotation(0f);
            }
        }
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        // Passes payload 110 so the row is updated through the payload convert, which animates the
        // arrow.
        getAdapter().expandOrCollapse(position, true, true, 110);
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

}
