/*
 * Binds each FileCenterBean of a disc listing into a recycled row that holds two alternative
 * layouts, a file layout (ll_root) and a folder layout (rl_folder_root), and shows one of them
 * according to folderFlag. Every bind also reads the static FileCenterActivity.managing flag, so
 * rows only reflect a change of that flag once they are rebound. The uid, source and admin values
 * from the setters are plain fields read at bind time, so they should be set before the data is
 * shown.
 */
package com.tortatix.module.user.filecenter.netdisc.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.module.user.R;
import com.tortatix.module.user.filecenter.FileCenterActivity;
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper;

import java.math.BigDecimal;
import java.util.List;

public class MyNetworkDiscAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    /**
     * Handed to FilePreviewHelper when a file's preview is bound; stays empty until setUid is
     * called.
     */
    private String mUid = "";
    /**
     * Decides the folder more-button rule: 1 looks at the folder's mode, any other value looks at
     * mIsAdmin.
     */
    private int mFrom = 1;
    private Boolean mIsAdmin = false;
    public MyNetworkDiscAdapter(int layoutResId, List<FileCenterBean> data) {
        super(layoutResId, data);
    }

    public void setUid(String uid) {
        mUid = uid;
    }
    public void setFrom(int from) {
        mFrom = from;
    }
    public void setAdmin(Boolean isAdmin) {
        mIsAdmin = isAdmin;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        convertFiles(helper, item);
    }

    /**
     * Rows are recycled, so each branch sets every visibility and alpha it uses; without the
     * explicit 1f values, a row last drawn as a dimmed folder in managing mode would stay dimmed
     * when reused for a file.
     */
    private void convertFiles(BaseViewHolder helper, FileCenterBean item) {
        if (!item.folderFlag) {
            helper.setGone(R.id.rl_folder_root, true);
            helper.setGone(R.id.ll_root, false);
            helper.setText(R.id.tv_title, item.name).setText(R.id.tv_time, item.creationDate).setText(R.id.tv_size, getFormatSize(item.size));
            helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
            helper.setGone(R.id.tv_time, false);
            helper.setGone(R.id.iv_more, FileCenterActivity.managing);
            helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
            FilePreviewHelper.bindPreviewAvatar(getContext(), helper, 17, item, mUid);
            ImageView ivFileCheckbox = helper.getView(R.id.iv_file_checkbox);
            // Checked files tint their checkbox with the current skin's main colour, unchecked
            // ones with a fixed colour.
            int color = item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3");
            ChangeSkinManager.getInstance().changeImageColor(color, ivFileCheckbox);
            ivFileCheckbox.setAlpha(1f);
            helper.getView(R.id.iv_avatar).setAlpha(1f);
            helper.getView(R.id.tv_title).setAlpha(1f);
            helper.getView(R.id.tv_size).setAlpha(1f);
        } else {
            helper.setGone(R.id.rl_folder_root, false);
            helper.setGone(R.id.ll_root, true);
            // Folder sizes are read from item.stats.fileSize, so folder items need non-null stats.
            helper.setText(R.id.tv_folder_title, item.name).setText(R.id.tv_folder_size, getFormatSize(item.stats.fileSize));
            helper.setText(R.id.tv_title, item.name).setText(R.id.tv_time, "").setText(R.id.tv_size, getFormatSize(item.stats.fileSize));
            helper.setGone(R.id.tv_time, true);
            // For mFrom 1, a folder whose mode equals "S" (mode must be non-null here) never shows
            // the more-button: it is gone while managing, and otherwise INVISIBLE through setGone
            // false plus setVisible false, which keeps its space. Other modes show it only outside
            // managing. For other mFrom values, admins follow the non-"S" rule and non-admins the
            // "S" rule.
            if (mFrom == 1) {
                if (item.mode.equals("S")) {
                    if (FileCenterActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        helper.setVisible(R.id.iv_more, false);
                    }
                } else {
                    helper.setGone(R.id.iv_more, FileCenterActivity.managing);
                }
            } else {
                if (mIsAdmin) {
                    helper.setGone(R.id.iv_more, FileCenterActivity.managing);
                } else {
                    if (FileCenterActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        helper.setVisible(R.id.iv_more, false);
                    }
                }
            }
            // Folders always get the generic folder icon and an unchecked checkbox in the fixed
            // colour, whatever item.checked holds.
            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_file_icon);
            helper.setGone(R.id.iv_file_checkbox, !FileCenterActivity.managing);
            helper.setImageResource(R.id.iv_file_checkbox, R.drawable.checkbox_unselected);
            ImageView ivFileCheckbox = helper.getView(R.id.iv_file_checkbox);
            ImageView ivAvatar = helper.getView(R.id.iv_avatar);
            TextView tvTitle = helper.getView(R.id.tv_title);
            TextView tvSize = helper.getView(R.id.tv_size);
            TextView tvFolderTitle = helper.getView(R.id.tv_folder_title);
            TextView tvFolderSize = helper.getView(R.id.tv_folder_size);
            int color = Color.parseColor("#BCBDC3");
            ChangeSkinManager.getInstance().changeImageColor(color, ivFileCheckbox);
            // In managing mode the whole folder row drops to 0.3 alpha; outside it every part
            // returns to full opacity.
            if (FileCenterActivity.managing) {
                ivFileCheckbox.setAlpha(0.3f);
                ivAvatar.setAlpha(0.3f);
                tvTitle.setAlpha(0.3f);
                tvSize.setAlpha(0.3f);
                tvFolderTitle.setAlpha(0.3f);
                tvFolderSize.setAlpha(0.3f);
            } else {
                ivFileCheckbox.setAlpha(1f);
                ivAvatar.setAlpha(1f);
                tvTitle.setAlpha(1f);
                tvSize.setAlpha(1f);
                tvFolderTitle.setAlpha(1f);
                tvFolderSize.setAlpha(1f);
            }
        }
    }

    /**
     * Takes the largest unit the size reaches, stepping by 1024, and divides exactly: each divisor
     * is a power of two, so the quotient has a finite decimal form and divide needs no scale. The
     * result is rounded up to two places, trailing zeros are dropped, and toPlainString keeps a
     * value like 10.00 from printing as 1E+1. Example: 1,500,000 reaches 1,048,576, so the
     * quotient 1.430511474609375 rounds up to 1.44, giving "1.44MB"; 1536 gives "1.5KB".
     */
    private String getFormatSize(long size) {
        BigDecimal sizeBigDecimal = new BigDecimal(size);
        BigDecimal GBBigDecimal = new BigDecimal(1024 * 1024 * 1024);
        BigDecimal MBBigDecimal = new BigDecimal(1024 * 1024);
        BigDecimal KBBigDecimal = new BigDecimal(1024);

        if (sizeBigDecimal.compareTo(GBBigDecimal) >= 0) {
            return sizeBigDecimal.divide(GBBigDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB";
        }
        if (sizeBigDecimal.compareTo(MBBigDecimal) >= 0) {
            return sizeBigDecimal.divide(MBBigDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB";
        }
        if (sizeBigDecimal.compareTo(KBBigDecimal) >= 0) {
            return sizeBigDecimal.divide(KBBigDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB";
        }
        // Sizes under 1024, including 0 and negatives, print as raw bytes, such as "512B".
        return size + "B";
    }
}
