package com.tortatix.lib.base.dialog.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.List;

/**
 * The row of ways to add an attachment (picture, camera, file, space...): an icon over its name.
 */
public class AttachmentDialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

    public AttachmentDialogAdapter(int layoutResId, List<DialogBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, DialogBean item) {
        holder.setText(R.id.tv_title, item.title);
        holder.setImageResource(R.id.iv_icon, item.resId);
    }
}
