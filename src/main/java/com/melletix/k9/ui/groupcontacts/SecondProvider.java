/*
 * Binds second-level contact rows. Each row can hold a plain contact, a team user or both. Each
 * part that is present sets the name and email text, a tap on the content view that opens the
 * matching detail screen, and an avatar loaded from the email. When both are present, the team
 * user is bound second and its values replace the plain contact's. A tap on the row itself toggles
 * expansion through the adapter.
 */
package com.melletix.k9.ui.groupcontacts;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.mail.store.http.ContactBean;
import com.melletix.k9.mail.store.http.TeamAddressResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.contacts.ContactDetailActivity;
import com.melletix.k9.ui.contacts.TeamContactDetailActivity;
import com.melletix.k9.util.AvatarViewHelper;

public class SecondProvider extends BaseNodeProvider {

    @Override
    public int getLayoutId() {
        return R.layout.item_node_second;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode data) {
        SecondNode secondNode = (SecondNode) data;
        ContactBean contactBean = secondNode.contactBean;
        if (contactBean != null) {
            String name = contactBean.name;
            if (TextUtils.isEmpty(name) && contactBean.email.contains("@")) {
                name = contactBean.email.substring(0, contactBean.email.indexOf("@"));
            }
            baseViewHolder.setText(R.id.tv_name, name);
            baseViewHolder.setText(R.id.tv_mail, contactBean.email);
            // The detail screen gets the raw name field, not the fallback shown in the row, so it
            // may receive an empty name.
            baseViewHolder.findView(R.id.content).setOnClickListener(view ->
                    ContactDetailActivity.launch(getContext(), contactBean.name, contactBean.email));

            AvatarView avatarView = baseViewHolder.findView(R.id.avatar_layout);
            AvatarViewHelper.with(getContext()).level(3)
                    .nameAndEmail(contactBean.name,contactBean.email)
                    .networkIconFromEmail(contactBean.email)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(avatarView);
        }

        TeamAddressResult.UserBean teamUserBean = secondNode.teamUserBean;
        // This runs after the plain-contact branch, so a node with both parts ends up showing and
        // opening the team user.
        if (teamUserBean != null) {
            baseViewHolder.setText(R.id.tv_name, teamUserBean.userName);
            baseViewHolder.setText(R.id.tv_mail, teamUserBean.userEmail);
            baseViewHolder.findView(R.id.content).setOnClickListener(view ->
                    TeamContactDetailActivity.launch(getContext(), teamUserBean));

            AvatarView avatarView = baseViewHolder.findView(R.id.avatar_layout);
            AvatarViewHelper.with(getContext()).level(3)
                    .nameAndEmail(teamUserBean.userName, teamUserBean.userEmail)
                    .networkIconFromEmail(teamUserBean.userEmail)
                    .defaultIcon(R.drawable.ic_default_avatar)
                    .into(avatarView);
        }
    }

    @Override
    public void onClick(BaseViewHolder baseViewHolder, View view, BaseNode data, int position) {
        SecondNode node = (SecondNode) data;
        if (node.isExpanded()) {
            getAdapter().collapse(position);
        } else {
            // Expanding this row also collapses every other expanded row. Collapsing affects only
            // this row.
            getAdapter().expandAndCollapseOther(position);
        }
    }

    @Override
    public int getItemViewType() {
        return 2;
    }
}
