/*
 * Binds attachment records to list rows in a fixed read-only style. Each row shows the attachment
 * name, sent date, a coarse size label and a type icon, with the checkbox hidden and the more
 * button shown.
 */
package com.melletix.k9.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.FileCenterBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.FileUtil;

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
        // setGone takes an isGone flag, so on every bind the checkbox is hidden and the more
        // button is shown, whatever the selection state.
        helper.setGone(R.id.iv_file_checkbox, true);
        helper.setGone(R.id.iv_more, false);
        // The file icon needs both the name and attt, so without attt the icon is cleared.
        if (item.attt != null) {
            int identifier = FileUtil.getFileIconResID(item.attn, item.attt);
            helper.setImageResource(R.id.iv_avatar, identifier);
        } else {
            helper.setImageDrawable(R.id.iv_avatar, null);
        }
    }

    /**
     * Divides by whole powers of 1024 with integer truncation and keeps only the largest non-zero
     * unit. For example, 1,500,000 gives mb 1 and "1M", while 500 falls through to "500" with no
     * unit suffix.
     */
    private String getFormatSize(long size) {
        long gb = size / (1024 * 1024 * 1024);
        long mb = size / (1024 * 1024);
        long kb = size / 1024;
        String sizeText;
        if (gb > 0) {
            sizeText = gb + "G";
        } else if (mb > 0) {
            sizeText = mb + "M";
        } else if (kb > 0) {
            sizeText = kb + "K";
        } else {
            sizeText = "" + size;
        }
        return sizeText;
    }


}
