/*
 * Fills the rows of a contact picker, one per ContactBean, with a display name, the email address
 * and an avatar built through AvatarViewHelper.
 */
package com.tortatix.module.cooperate.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.cooperate.R;

import java.util.List;

public class SelectContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    public SelectContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        // An empty name falls back to the email, so a contact with no name shows its address in
        // both text views.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.email : item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarView = helper.findView(R.id.avatar_layout);
        // The avatar comes from the name and email, tries a network icon looked up by the email at
        // level 3, and uses the default avatar drawable as fallback.
        AvatarViewHelper.with(getContext())
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);
    }
}
