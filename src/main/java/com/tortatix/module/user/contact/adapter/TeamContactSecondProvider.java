/*
 * Binds the child rows of a two-level team contact tree; each row shows a user's name and email
 * and a checkbox that reflects the user's checked flag. Tapping a row's content flips the flag,
 * refreshes the whole adapter, and posts a RefreshFillSelectEvent on RxBus. A row whose node has
 * no user bean is left unbound.
 */
package com.tortatix.module.user.contact.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.event.RefreshFillSelectEvent;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.module.user.R;

public class TeamContactSecondProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_item_team_contact_node_second;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        TeamContactSecondNode entity = (TeamContactSecondNode) data;
        // With a null bean nothing is set, so a recycled row keeps the texts and click handler of
        // its previous bind.
        if (entity.teamUserBean != null) {
            TeamAddressResult.UserBean contactBean = entity.teamUserBean;
            helper.setText(R.id.tv_name, contactBean.userName);
            helper.setText(R.id.tv_mail, contactBean.userEmail);

            helper.findView(R.id.content).setOnClickListener(v -> {
                contactBean.checked = !contactBean.checked;
                // The whole adapter is refreshed rather than this row, so other rows that depend
                // on this flag are redrawn too.
                getAdapter().notifyDataSetChanged();
                RxBus.get().post(new RefreshFillSelectEvent());
            });
            helper.setImageResource(R.id.iv_check, contactBean.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        }
    }

    /**
     * 获取头像文本
     */
    private String getAvatarText(TeamAddressResult.UserBean bean) {
        // Prefers the user name and falls back to the email; it returns an empty string when the
        // bean is null or both fields are empty.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.userName)) {
                return CommonUtils.makeChar(bean.userName);
            }
            if (!TextUtils.isEmpty(bean.userEmail)) {
                return CommonUtils.makeChar(bean.userEmail);
            }
        }
        return "";
    }

    /**
     * 获取头像文本
     */
    private String getAvatarText(ContactBean bean) {
        // Applies the same fallback to a ContactBean: name first, then email, otherwise an empty
        // string.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.name)) {
                return CommonUtils.makeChar(bean.name);
            }
            if (!TextUtils.isEmpty(bean.email)) {
                return CommonUtils.makeChar(bean.email);
            }
        }
        return "";
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        TeamContactSecondNode secondNode = (TeamContactSecondNode) data;

        // An expanded node collapses; otherwise it expands and the adapter collapses the other
        // expanded nodes.
        if (secondNode.isExpanded()) {
            getAdapter().collapse(position);
        } else {
            getAdapter().expandAndCollapseOther(position);
        }
    }
}
