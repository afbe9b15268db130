/*
 * Renders second-level rows (view type 2) in a node-tree adapter from either a personal contact or
 * a team member: name, email and avatar. Tapping the content area opens the matching detail
 * screen, and tapping elsewhere on the row toggles its expansion.
 */
package com.tortatix.module.user.contact.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.user.R;
import com.tortatix.module.user.contact.ContactDetailActivity;
import com.tortatix.module.user.contact.team.TeamContactDetailActivity;

public class SecondProvider extends BaseNodeProvider {
    @Override
    public int getLayoutId() {
        return R.layout.user_item_node_second;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        // The cast assumes every node of this type is a SecondNode.
        SecondNode item = (SecondNode) data;
        if (item.contactBean != null){
            ContactBean contactBean = item.contactBean;
            String name = contactBean.name;
            if (TextUtils.isEmpty(name) && contactBean.email.contains("@")){
                name = contactBean.email.substring(0, contactBean.email.indexOf("@"));
            }

            helper.setText(R.id.tv_name, name);
            helper.setText(R.id.tv_mail, contactBean.email);
            helper.findView(R.id.content).setOnClickListener(v -> {
                ContactDetailActivity.launch(getContext(), contactBean.name, contactBean.email);
            });

            AvatarView avatarLayout = helper.findView(R.id.avatar_layout);
            AvatarViewHelper.with(getContext())
                    .level(3)
                    .nameAndEmail(contactBean.name, contactBean.email)
                    .networkIconFromEmail(contactBean.email)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(avatarLayout);
        }

        // Checked independently of the contact branch, so a node holding both shows the team
        // member's values and opens the team detail screen.
        if (item.teamUserBean  != null){
            TeamAddressResult.UserBean userBean = item.teamUserBean;

            helper.setText(R.id.tv_name, userBean.userName);
            helper.setText(R.id.tv_mail, userBean.userEmail);
            helper.findView(R.id.content).setOnClickListener(v -> {
                TeamContactDetailActivity.launch(getContext(), userBean);
            });

            AvatarView avatarLayout = helper.findView(R.id.avatar_layout);
            AvatarViewHelper.with(getContext())
                    .level(3)
                    .nameAndEmail(userBean.userName, userBean.userEmail)
                    .networkIconFromEmail(userBean.userEmail)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(avatarLayout);
        }
    }

    @Override
    public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
        SecondNode entity = (SecondNode) data;
        if (entity.isExpanded()) {
            getAdapter().collapse(position);
        } else {
            // Expanding this row collapses the others, so at most one stays open through these
            // clicks.
            getAdapter().expandAndCollapseOther(position);
        }
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

}
