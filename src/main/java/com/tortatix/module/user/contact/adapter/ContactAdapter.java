/*
 * Binds ContactBean rows in a plain contact list, showing a name, the email and an avatar.
 */
package com.tortatix.module.user.contact.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.user.R;

import java.util.List;

public class ContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {


    public ContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        // When name is null or empty, the shown name is taken from the email by
        // StringUtil.getUserNameFromEmail. Otherwise the contact's own name is shown.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name)?StringUtil.getUserNameFromEmail(item.email):item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarView = helper.getView(R.id.avatar_layout);
        // The avatar is built from the name and email and tries a network icon for the email. It
        // falls back to ic_default_avatar.
        AvatarViewHelper.with(getContext())
                .level(3)
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);
    }
}
