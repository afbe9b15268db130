/*
 * Binds FileCenterBean attachment rows: name, sent date, and a size shortened by getFormatSize.
 * The row hides the checkbox and shows the more button. An icon is chosen from the file name and
 * attt only when attt is present.
 */
package com.tortatix.module.user.contact.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.module.user.R;

import java.util.List;

public class AttachAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    public AttachAdapter(int layoutResId, List<FileCenterBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        helper.setText(R.id.tv_title, item.attn)
                .setText(R.id.tv_time, item.sentDate)
                .setText(R.id.tv_size, getFormatSize(item.attsize));
        // setGone(true) hides the checkbox. setGone(false) makes the more button visible.
        helper.setGone(R.id.iv_file_checkbox, true);
        helper.setGone(R.id.iv_more, false);
        // The icon is set only when attt is present. Otherwise it is cleared, as in the layout, so
        // a recycled row's icon does not stay.
        if (!(item.attt == null)) {
            int resId = FileUtil.getFileIconResID(item.attn, item.attt);
            helper.setImageResource(R.id.iv_avatar, resId);
        } else {
            helper.setImageDrawable(R.id.iv_avatar, null);
        }
    }

    /**
     * Uses integer division and picks the largest unit whose quotient is above zero, so the value
     * is truncated, not rounded. For example, 1,572,864 bytes gives 1M, 3,500 bytes gives 3K, and
     * 500 bytes gives "500" with no unit.
     */
    private String getFormatSize(long size) {
        long g = size / (1024 * 1024 * 1024);
        long m = size / (1024 * 1024);
        long k = size / 1024;
        if (g > 0) {
            return g + "G";
        } else if (m > 0) {
            return m + "M";
        } else if (k > 0) {
            return k + "K";
        } else {
            return size + "";
        }
    }

}
