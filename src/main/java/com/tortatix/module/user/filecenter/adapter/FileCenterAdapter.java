/*
 * Binds file-center list rows for either network files or mail attachments, choosing the field set
 * from the source code given at construction. Each bind fills title, date and a readable size,
 * then shows the checkbox or the more button according to the static managing flag of
 * FileCenterActivity, tints the checkbox and hands the thumbnail to FilePreviewHelper. The flag is
 * read only at bind time, so a change shows on rows that are bound afterwards.
 */
package com.tortatix.module.user.filecenter.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.module.user.R;
import com.tortatix.module.user.filecenter.FileCenterActivity;

import java.math.BigDecimal;
import java.util.List;

public class FileCenterAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {
    /**
     * Chooses the bind path below and is forwarded unchanged to FilePreviewHelper, which builds
     * the download URL from it.
     */
    private int from;

    public FileCenterAdapter(int layoutResId, List<FileCenterBean> data, int from) {
        super(layoutResId, data);
        this.from = from;
    }

    /**
     * A source code other than 17, 18 or 19 matches neither branch, so the row is left as it was.
     */
    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        // 17 and 19 are network-file sources, 18 is mail attachments
        if(from == 17 || from == 19) {
            convertFromDropBox(helper, item);
        } else if(from == 18) {
            convertFromAttachment(helper, item);
        }
    }

    private void convertFromDropBox(BaseViewHolder helper, FileCenterBean item) {
        helper.setText(R.id.tv_title, item.name)
                .setText(R.id.tv_time, item.creationDate)
                .setText(R.id.tv_size, getFormatSize(item.size));
        // The checkbox and the more button are never shown together: managing shows the checkbox
        // and hides the button, and otherwise the reverse.
        helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
        helper.setGone(R.id.iv_more, FileCenterActivity.managing);
        helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
        ImageView iv_file_checkbox = helper.getView(R.id.iv_file_checkbox);
        // Checked boxes take the current skin's main color and unchecked ones a fixed color,
        // tinting the drawable set just above.
        int color = item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3");
        ChangeSkinManager.getInstance().changeImageColor(color, iv_file_checkbox);
        FilePreviewHelper.bindPreviewAvatar(getContext(), helper, from, item, "");
    }

    private void convertFromAttachment(BaseViewHolder helper, FileCenterBean item) {
        // Attachment rows read attn, sentDate and attsize instead of name, creationDate and size,
        // and use their own checkbox drawables.
        helper.setText(R.id.tv_title, item.attn)
                .setText(R.id.tv_time, item.sentDate)
                .setText(R.id.tv_size, getFormatSize(item.attsize));
        helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
        helper.setGone(R.id.iv_more, FileCenterActivity.managing);
        helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);

        ImageView iv_file_checkbox = helper.getView(R.id.iv_file_checkbox);
        int color = item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3");
        ChangeSkinManager.getInstance().changeImageColor(color, iv_file_checkbox);
        FilePreviewHelper.bindPreviewAvatar(getContext(), helper, from, item, "");
    }

    /**
     * Uses the largest 1024-based unit the size reaches, rounds up to two decimals and strips
     * trailing zeros. Anything under 1024, including zero, prints as bytes. Example: 1025 gives
     * 1.0009765625, rounded up to "1.01KB".
     */
    private String getFormatSize(long size) {
        BigDecimal sizeDecimal = new BigDecimal(size);
        BigDecimal unitGBDecimal = new BigDecimal(1073741824);
        BigDecimal unitMBDecimal = new BigDecimal(1048576);
        BigDecimal unitKBDecimal = new BigDecimal(1024);
        if (sizeDecimal.compareTo(unitGBDecimal) >= 0) {
            return sizeDecimal.divide(unitGBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB";
        } else if (sizeDecimal.compareTo(unitMBDecimal) >= 0) {
            return sizeDecimal.divide(unitMBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB";
        } else if (sizeDecimal.compareTo(unitKBDecimal) >= 0) {
            return sizeDecimal.divide(unitKBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB";
        } else {
            return size + "B";
        }
    }
}
