/*
 * Binds ShareBean rows, showing each bean's title text and the icon named by its resId.
 */
package com.tortatix.module.user.contact;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.user.ShareBean;
import com.tortatix.module.user.R;

import java.util.List;

public class ShareAdapter extends BaseQuickAdapter<ShareBean, BaseViewHolder> {

    public ShareAdapter(int layoutResId, List<ShareBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareBean item) {
        helper.setText(R.id.tv_title, item.title);
        helper.setImageResource(R.id.iv_icon, item.resId);
    }
}
