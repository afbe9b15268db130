/*
 * Renders contact rows showing the name, or the email when the name is empty, plus the email line.
 * The avatar comes from AvatarViewHelper at level 3, using the network icon looked up by email and
 * ic_default_avatar as the default icon.
 */
package com.melletix.k9.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.mail.store.http.ContactBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.util.AvatarViewHelper;

import java.util.List;

public class ContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    public ContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        // The name falls back to the email, so a contact without a name shows the address on both
        // lines.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.email : item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarView = helper.getView(R.id.avatar_layout);
        AvatarViewHelper.with(getContext())
                .level(3)
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);
    }
}
