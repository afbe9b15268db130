/*
 * Renders selectable contact rows. Each row shows the name, or the email when the name is empty,
 * the email, an avatar built by AvatarViewHelper at level 3 with the network icon looked up by
 * email, and a checkbox image that follows the bean's checked flag.
 */
package com.melletix.k9.ui.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.example.baselib.widget.AvatarView;
import com.melletix.k9.mail.store.http.ContactBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.CommonUtils;
import com.melletix.k9.util.AvatarViewHelper;

import java.util.List;

public class ChooseContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    public ChooseContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? item.email : item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarView = helper.findView(R.id.avatar_layout);
        AvatarViewHelper.with(getContext())
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .level(3)
                .into(avatarView);

        // The checkbox image is set in both states on every bind, so a recycled row never keeps
        // the previous contact's selection.
        helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
    }


    /**
     * Takes the avatar initial from the name, else from the email, and returns an empty string
     * when both are empty.
     */
    private String getAvatarText(ContactBean data) {
        if (!TextUtils.isEmpty(data.name)) {
            return CommonUtils.makeChar(data.name);
        } else if (!TextUtils.isEmpty(data.email)) {
            return CommonUtils.makeChar(data.email);
        } else {
            return "";
        }
    }
}
