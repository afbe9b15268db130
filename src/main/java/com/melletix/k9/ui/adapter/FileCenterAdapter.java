/*
 * Binds file-center entries in one of two shapes, chosen by the from mode given at construction.
 * Attachment rows use the attachment name, sent date, attsize and attt, while dropbox and team
 * rows use name, creationDate, size and contentType. Both shapes read the static
 * FileCenterActivity.managing flag to swap the checkbox for the more button, so rows must be
 * rebound after that flag changes. Size labels come from a BigDecimal formatter that rounds up to
 * two decimals.
 */
package com.melletix.k9.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.FileCenterBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.filecenter.FileCenterActivity;
import com.melletix.k9.ui.utils.FileUtil;

import java.math.BigDecimal;
import java.util.List;

public class FileCenterAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    private int from;

    public FileCenterAdapter(int layoutResId, List<FileCenterBean> data, int from) {
        super(layoutResId, data);
        this.from = from;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        // 18: attachments, 17 / 19: dropbox
        switch (from) {
            // A from value outside these three cases leaves the row unbound, keeping whatever a
            // recycled view showed before.
            case FileCenterActivity.FROM_ATTATCHMENT:{
                convertFromAttachment(helper, item);
                break;
            }
            case FileCenterActivity.FROM_DROPBOX:
            case FileCenterActivity.FROM_TEAM: {
                convertFromDropBox(helper, item);
                break;
            }
        }
    }

    private void convertFromDropBox(BaseViewHolder helper, FileCenterBean item) {
        helper.setText(R.id.tv_title, item.name)
                .setText(R.id.tv_time, item.creationDate)
                .setText(R.id.tv_size, getFormatSize(item.size));
        // In managing mode the checkbox is visible and the more button is gone; outside managing
        // mode it is the reverse.
        helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
        helper.setGone(R.id.iv_more, FileCenterActivity.managing);
        helper.setImageResource(R.id.iv_file_checkbox,
                item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        // Without a content type there is no icon lookup, so the avatar is cleared rather than
        // left over from a recycled row.
        if (item.contentType != null) {
            int identifier = FileUtil.getFileIconResID(item.name, item.contentType);
            helper.setImageResource(R.id.iv_avatar, identifier);
        } else {
            helper.setImageDrawable(R.id.iv_avatar, null);
        }
    }

    private void convertFromAttachment(BaseViewHolder helper, FileCenterBean item) {
        helper.setText(R.id.tv_title, item.attn)
                .setText(R.id.tv_time, item.sentDate)
                .setText(R.id.tv_size, getFormatSize(item.attsize));
        helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
        helper.setGone(R.id.iv_more, FileCenterActivity.managing);
        helper.setImageResource(R.id.iv_file_checkbox,
                item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        // Same rule as the dropbox shape, keyed on attt: a missing type clears the icon instead of
        // keeping a stale one.
        if (item.attt != null) {
            int identifier = FileUtil.getFileIconResID(item.attn, item.attt);
            helper.setImageResource(R.id.iv_avatar, identifier);
        } else {
            helper.setImageDrawable(R.id.iv_avatar, null);
        }
    }

    /**
     * Picks the largest unit the size reaches, then divides exactly, which works because powers of
     * two always give a terminating decimal. The result is rounded up to two places, trailing
     * zeros are dropped, and toPlainString avoids exponent form. For example, 1,500,000 bytes is
     * 1.4305… MB and becomes "1.44MB", 1536 gives "1.5KB", and 1024 gives "1KB". Sizes below 1024
     * print the raw byte count followed by "B".
     */
    private String getFormatSize(long size) {
        BigDecimal value = new BigDecimal(size);
        BigDecimal b1024 = new BigDecimal(1024);
        b1024 = b1024.multiply(b1024);
        BigDecimal b1024pow3 = b1024.multiply(new BigDecimal(1024));
        String sizeText;
        if (value.compareTo(b1024pow3) >= 0) {
            sizeText = value.divide(b1024pow3).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB";
        } else if (value.compareTo(b1024) >= 0) {
            sizeText = value.divide(b1024).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB";
        } else if (value.compareTo(new BigDecimal(1024)) >= 0) {
            sizeText = value.divide(new BigDecimal(1024)).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB";
        } else {
            sizeText = size +"B";
        }
        return sizeText;
    }
}
