/*
 * Fills recycled list rows from FileCenterBean items for the team disc folder screen, showing
 * either the file layout (ll_root) or the folder layout (rl_folder_root) according to folderFlag.
 * Each bind reads the static TeamDiscFolderActivity.managing flag to switch between selection mode
 * and normal mode, so a change of that flag shows only on rows bound afterwards. The more button
 * on folders also depends on mFrom, mIsAdmin and the folder's mode. getFormatSize produces the
 * human-readable sizes for both layouts.
 */
package com.tortatix.module.user.filecenter.folder.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.module.user.R;
import com.tortatix.module.user.filecenter.adapter.FilePreviewHelper;
import com.tortatix.module.user.filecenter.folder.activity.TeamDiscFolderActivity;

import java.math.BigDecimal;
import java.util.List;

public class TeamDiscFolderAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    /**
     * Handed to FilePreviewHelper for file previews; empty until setUid runs.
     */
    private String mUid = "";
    /**
     * Compared only against 1: at 1 the folder's mode governs the more button, and otherwise
     * mIsAdmin does.
     */
    private int mFrom = 1;
    /**
     * Boxed, and unboxed on folder rows when mFrom is not 1, so a null here must be avoided.
     */
    private Boolean mIsAdmin = false;

    public TeamDiscFolderAdapter(int layoutResId, List<FileCenterBean> datas) {
        super(layoutResId, datas);
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public void setFrom(int from) {
        this.mFrom = from;
    }

    public void setAdmin(Boolean isAdmin) {
        this.mIsAdmin = isAdmin;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        convertFiles(helper, item);
    }

    private void convertFiles(BaseViewHolder helper, FileCenterBean item) {
        // Both branches set the views they use in full, because a row holder is reused for files
        // and folders alike.
        if (item.folderFlag == false) {
            //非文件夹
            helper.setGone(R.id.rl_folder_root, true);
            helper.setGone(R.id.ll_root, false);

            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, item.creationDate)
                    .setText(R.id.tv_size, getFormatSize(item.size));

            // Selection mode swaps the more button for the checkbox, so exactly one of the two is
            // visible on a file row.
            helper.setGone(R.id.iv_file_checkbox, !TeamDiscFolderActivity.managing);
            helper.setGone(R.id.tv_time, false);
            helper.setGone(R.id.iv_more, TeamDiscFolderActivity.managing);

            helper.setImageResource(R.id.iv_file_checkbox, item.checked ?
                    R.drawable.checkbox_selected : R.drawable.checkbox_unselected);

            //文件加载封面
            FilePreviewHelper.bindPreviewAvatar(getContext(), helper,
                    17, item, mUid);
            ImageView imageView = helper.getView(R.id.iv_file_checkbox);
            ChangeSkinManager managerInstance = ChangeSkinManager.getInstance();
            // Checked files take the skin's main colour; unchecked ones fall back to the grey used
            // for folders.
            int checkboxTint = (item.checked ? managerInstance.getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
            managerInstance.changeImageColor(checkboxTint, imageView);
            // Needed because a folder previously bound here while managing may have left these
            // views at 0.3 opacity.
            imageView.setAlpha(1f);
            helper.getView(R.id.iv_avatar).setAlpha(1f);
            helper.getView(R.id.tv_title).setAlpha(1f);
            helper.getView(R.id.tv_size).setAlpha(1f);
        } else {
            //文件夹
            helper.setGone(R.id.rl_folder_root, false);
            helper.setGone(R.id.ll_root, true);

            helper.setText(R.id.tv_folder_title, item.name)
                    .setText(R.id.tv_folder_size,getFormatSize(item.stats.fileSize));
            // The folder's size comes from stats.fileSize, not size, so stats must be present on
            // every folder item.
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, "")
                    .setText(R.id.tv_size, getFormatSize(item.stats.fileSize));

            helper.setGone(R.id.tv_time, true);

            // In selection mode the more button is gone on every path. Outside it, the button is
            // visible for mFrom 1 with a mode other than "S" or for an admin, and invisible
            // otherwise. When mFrom is 1, mode must be non-null.
            if (mFrom == 1) {
                if (item.mode.equals("S")) {
                    if (TeamDiscFolderActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        // The pair of calls ends with INVISIBLE rather than GONE, so the row keeps
                        // the button's space.
                        helper.setVisible(R.id.iv_more, false);
                    }
                } else {
                    helper.setGone(R.id.iv_more, TeamDiscFolderActivity.managing);
                }
            } else {
                if (mIsAdmin) {
                    helper.setGone(R.id.iv_more, TeamDiscFolderActivity.managing);
                } else {
                    if (TeamDiscFolderActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        helper.setVisible(R.id.iv_more, false);
                    }
                }
            }



            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_file_icon);
            helper.setGone(R.id.iv_file_checkbox, !TeamDiscFolderActivity.managing);
            // A folder's checkbox is always unselected and grey, regardless of item.checked.
            helper.setImageResource(R.id.iv_file_checkbox, R.drawable.checkbox_unselected);
            ImageView imageView = helper.getView(R.id.iv_file_checkbox);
            ImageView avatarImageView = helper.getView(R.id.iv_avatar);
            TextView textView = helper.getView(R.id.tv_title);
            TextView sizeTv = helper.getView(R.id.tv_size);
            TextView folderTitle = helper.getView(R.id.tv_folder_title);
            TextView folderSize = helper.getView(R.id.tv_folder_size);
            ChangeSkinManager managerInstance = ChangeSkinManager.getInstance();
            int checkboxTint = Color.parseColor("#BCBDC3");
            managerInstance.changeImageColor(checkboxTint, imageView);
            // During selection every folder view fades to 0.3; the else branch restores 1 because
            // rows are reused.
            if (TeamDiscFolderActivity.managing) {
                imageView.setAlpha(0.3f);
                avatarImageView.setAlpha(0.3f);
                textView.setAlpha(0.3f);
                sizeTv.setAlpha(0.3f);
                folderTitle.setAlpha(0.3f);
                folderSize.setAlpha(0.3f);
            } else {
                imageView.setAlpha(1f);
                avatarImageView.setAlpha(1f);
                textView.setAlpha(1f);
                sizeTv.setAlpha(1f);
                folderTitle.setAlpha(1f);
                folderSize.setAlpha(1f);
            }
        }
    }

    /**
     * 格式化文件大小
     */
    private String getFormatSize(long size) {
        // Chooses GB, MB or KB by the first 1024-based threshold reached, rounds up to two
        // decimals and drops trailing zeros.
        BigDecimal sizeDecimal = new BigDecimal(size);
        // The GB constant 1073741824 is within int range, so no overflow occurs before it is
        // wrapped.
        BigDecimal unitGBDecimal=new BigDecimal(1024*1024*1024);
        BigDecimal unitMBDecimal=new BigDecimal(1024*1024);
        BigDecimal unitKBDecimal=new BigDecimal(1024);
        if (sizeDecimal.compareTo(unitGBDecimal) >= 0) {
            // A power-of-two divisor yields a finite decimal, so the unscaled divide never throws.
            return sizeDecimal.divide(unitGBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB";
        } else if (sizeDecimal.compareTo(unitMBDecimal) >= 0) {
            return sizeDecimal.divide(unitMBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB";
        } else if (sizeDecimal.compareTo(unitKBDecimal) >= 0) {
            // Example: 1536 bytes gives 1.5, scaled to 1.50 and stripped back to "1.5KB". 1025
            // bytes rounds up from 1.0009765625 to "1.01KB".
            return sizeDecimal.divide(unitKBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB";
        } else {
            // Sizes under 1024, zero and negatives included, are printed as plain bytes, for
            // example 512 gives "512B".
            return size + "B";
        }
    }
}
