/*
 * Binds ContactBean rows in a contact picker. Each row has a display name, the email address, an
 * avatar and a checkbox. The name falls back to the email when it is empty. The avatar is built by
 * AvatarViewHelper from the name and email. The checkbox icon and tint follow the bean's checked
 * flag, using the theme's main colour when checked and grey when not, so a change to checked shows
 * up only after the row is rebound.
 */
package com.tortatix.module.user.contact.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.module.user.R;

import java.util.List;

public class ChooseContactAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {


    public ChooseContactAdapter(int layoutResId, List<ContactBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactBean item) {
        // TextUtils.isEmpty treats both null and "" as empty, so either case shows the email in
        // the name slot.
        helper.setText(R.id.tv_name, TextUtils.isEmpty(item.name)?item.email:item.name)
                .setText(R.id.tv_mail, item.email);
        AvatarView avatarLayout = helper.findView(R.id.avatar_layout);
        // Gives the avatar helper both the name and the email, plus the email for a network icon
        // lookup, at level 3.
        AvatarViewHelper.with(getContext())
                .nameAndEmail(item.name, item.email)
                .networkIconFromEmail(item.email)
                .level(3)
                .into(avatarLayout);
        helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        ImageView ivCheck = helper.getView(R.id.iv_file_checkbox);
        // Checked rows use the theme's main colour. Unchecked rows use a fixed grey.
        int color = (item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
        ChangeSkinManager.getInstance().changeImageColor(color, ivCheck);
    }

    /**
     * Gives the initials from CommonUtils.makeChar, using the name first, then the email, and ""
     * when both are empty.
     */
    private String getAvatarText(ContactBean item) {
        if (!TextUtils.isEmpty(item.name)) {
            return CommonUtils.makeChar(item.name);
        } else if (!TextUtils.isEmpty(item.email)) {
            return CommonUtils.makeChar(item.email);
        }
        return "";
    }
}
