/*
 * Binds each team member into a row of the one layout passed in, which needs the tv_name, tv_mail
 * and avatar_layout views. The avatar is built from the member's name and email, with a default
 * icon as fallback.
 */
package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.user.R;
import com.tortatix.module.user.contact.team.TeamContactDetailActivity;

import java.util.List;

/**
 * Team members outside any department: name, email and avatar; a tap opens the member card.
 */
public class TeamUserAdapter extends BaseQuickAdapter<TeamAddressResult.UserBean, BaseViewHolder> {

    public TeamUserAdapter(int layoutResId, List<TeamAddressResult.UserBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamAddressResult.UserBean item) {
        helper.setText(R.id.tv_name, item.userName)
                .setText(R.id.tv_mail, item.userEmail);
        AvatarView avatarView = helper.getView(R.id.avatar_layout);
        // This is the same builder chain the member card uses, except that the card passes level
        // 4.
        AvatarViewHelper.with(getContext())
                .level(3)
                .nameAndEmail(item.userName, item.userEmail)
                .networkIconFromEmail(item.userEmail)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);
        // The listener is replaced on every bind, so a recycled row always opens the card of the
        // member it shows now, not the one it showed before.
        helper.itemView.setOnClickListener(v -> TeamContactDetailActivity.launch(getContext(), item));
    }
}
