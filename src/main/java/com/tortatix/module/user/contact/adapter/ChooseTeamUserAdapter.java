/*
 * Binds TeamAddressResult.UserBean rows in a team member picker. Each row shows the user's name
 * and email, and a checkbox whose icon and tint follow the bean's checked flag: the theme's main
 * colour when checked, grey when not.
 */
package com.tortatix.module.user.contact.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.module.user.R;

import java.util.List;

public class ChooseTeamUserAdapter extends BaseQuickAdapter<TeamAddressResult.UserBean, BaseViewHolder> {

    public ChooseTeamUserAdapter(int layoutResId, List<TeamAddressResult.UserBean> data) {
        super(layoutResId, data);
    }

    private int from;

    @Override
    protected void convert(BaseViewHolder helper, TeamAddressResult.UserBean item) {
        if (item != null) {
            // The name and email views are set only inside the item null check.
            helper.setText(R.id.tv_name, item.userName);
            helper.setText(R.id.tv_mail, item.userEmail);
        }
        helper.setImageResource(R.id.iv_check, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        ImageView ivCheck = helper.getView(R.id.iv_check);
        int color = (item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
        ChangeSkinManager.getInstance().changeImageColor(color, ivCheck);
    }
}
