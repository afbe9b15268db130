/*
 * Binds each AttachmentBean to one list row, showing its name, a readable size and a file-type
 * icon.
 */
package com.tortatix.module.cooperate.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.module.cooperate.R;

import java.util.List;

public class AttachmentAdapter extends BaseQuickAdapter<AttachmentBean, BaseViewHolder> {


    public AttachmentAdapter(int layoutResId, List<AttachmentBean> data) {
        super(layoutResId, data);
    }

    /**
     * The icon is picked from both the file name and the content type, and CommonUtils turns the
     * raw size into display text before it is set.
     */
    @Override
    protected void convert(BaseViewHolder helper, AttachmentBean bean) {
        helper.setText(R.id.attachment_name, bean.name);
        helper.setText(R.id.attachment_size, CommonUtils.getFormatSize(bean.size));
        helper.setImageResource(R.id.iv_icon, FileUtil.getFileIconResID(bean.name, bean.contentType));
    }
}
