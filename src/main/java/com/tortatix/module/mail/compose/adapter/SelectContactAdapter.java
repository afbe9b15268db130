/*
 * Binds each ContactBean to one row of a BaseQuickAdapter list, showing a name line, the email
 * line and an avatar that AvatarViewHelper builds from the same contact.
 */
package com.tortatix.module.mail.compose.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.mail.R;

import java.util.List;

public class SelectContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    public SelectContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactBean item) {
        // An empty or null name falls back to the email, so a contact stored with only an address
        // still gets a non-blank first line.
        holder.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.email : item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarView = holder.findView(R.id.avatar_layout);
        // The avatar gets both name and email, a network icon looked up by email and a default
        // drawable, and is bound into the recycled AvatarView on every bind.
        AvatarViewHelper.with(this.getContext())
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);
    }
}
