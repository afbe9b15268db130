/*
 * Binds Team Space rows as either files or folders, switching between two layouts in the same item
 * view. File rows follow TeamSpaceFolderActivity's static select flag for the checkbox and the
 * more button, and load their thumbnail through FilePreviewHelper as source 19 with the uid set on
 * this adapter. Folder rows show name and total size from item.stats with a fixed icon. Call
 * setUid before binding; rows bound earlier keep their old URL until they are rebound.
 */
package com.tortatix.module.user.filecenter.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.module.user.R;
import com.tortatix.module.user.filecenter.TeamSpaceFolderActivity;

import java.math.BigDecimal;
import java.util.List;

public class TeamSpaceAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {
    /**
     * Stays null until setUid is called. A null uid is treated like an empty one, so preview URLs
     * then leave out the uid parameter.
     */
    private String mUid;

    public TeamSpaceAdapter(int layoutResId, List<FileCenterBean> data) {
        super(layoutResId, data);
    }

    public void setUid(String mUid) {
        this.mUid = mUid;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        convertFiles(helper, item);
    }

    private void convertFiles(BaseViewHolder helper, FileCenterBean item) {
        if(!item.folderFlag){
            // Each branch sets both layouts' visibility, so a recycled view never shows both.
            helper.setGone(R.id.rl_folder_root, true);
            helper.setGone(R.id.ll_root, false);
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, item.creationDate)
                    .setText(R.id.tv_size, getFormatSize(item.size));
            // The select flag shows the checkbox and hides the more button, and otherwise the
            // reverse; it is read only when a row binds.
            helper.setGone(R.id.iv_file_checkbox, !TeamSpaceFolderActivity.getSelectFlag());
            helper.setGone(R.id.tv_time,false);
            helper.setGone(R.id.iv_more, TeamSpaceFolderActivity.getSelectFlag());
            helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
            FilePreviewHelper.bindPreviewAvatar(getContext(), helper, 19, item, mUid);

            ImageView iv_file_checkbox = helper.getView(R.id.iv_file_checkbox);
            // Checked boxes take the skin's main color and unchecked ones a fixed color.
            int color = item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3");
            ChangeSkinManager.getInstance().changeImageColor(color, iv_file_checkbox);
        }else {
            helper.setGone(R.id.rl_folder_root, false);
            helper.setGone(R.id.ll_root, true);
            // Requires a non-null stats for folders; the folder's size comes from stats.fileSize,
            // not from size.
            helper.setText(R.id.tv_folder_title, item.name)
                    .setText(R.id.tv_folder_size, getFormatSize(item.stats.fileSize));

            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, "")
                    .setText(R.id.tv_size, getFormatSize(item.stats.fileSize));
            helper.setGone(R.id.tv_time,true);
            helper.setGone(R.id.iv_more, true);
            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_file_icon);
            // Folders never show a checkbox, so only files can appear selected.
            helper.setGone(R.id.iv_file_checkbox, true);
        }
    }
    /**
     * Sizes from 1024 upward are shown in KB, MB or GB, rounded up to two decimals with trailing
     * zeros stripped. For example 1048577 bytes gives 1.00000095..., rounded up to "1.01MB".
     * Exactly 1024 gives "1KB", and smaller values print as raw bytes.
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
