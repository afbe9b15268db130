/*
 * Renders team members as selectable rows with name, email and a check image chosen from each
 * user's checked flag.
 */
package com.melletix.k9.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.TeamAddressResult;
import com.melletix.k9.ui.R;

import java.util.List;

public class ChooseTeamUserAdapter extends BaseQuickAdapter<TeamAddressResult.UserBean, BaseViewHolder> {

    private int from;

    public ChooseTeamUserAdapter(int layoutResId, List<TeamAddressResult.UserBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamAddressResult.UserBean item) {
        if (item != null){
            helper.setText(R.id.tv_name, item.userName);
            helper.setText(R.id.tv_mail, item.userEmail);
        }
        // Set in both states on every bind, since row views are recycled and must not show another
        // user's selection.
        helper.setImageResource(R.id.iv_check, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
    }

}
