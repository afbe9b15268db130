/*
 * Binds My Space rows, where each item is either a file or a folder and gets its own layout within
 * the same item view. File rows show name, date and size, show the checkbox or the more button by
 * MySpaceFolderActivity's static select flag, and load their thumbnail through FilePreviewHelper
 * as source 17 with no uid. Folder rows show name and total size from item.stats, with a fixed
 * folder icon and no checkbox.
 */
package com.tortatix.module.user.filecenter.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.filecenter.FileCenterBean;
import com.tortatix.module.user.R;
import com.tortatix.module.user.filecenter.MySpaceFolderActivity;

import java.math.BigDecimal;
import java.util.List;

public class MySpaceAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    public MySpaceAdapter(int layoutResId, List<FileCenterBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FileCenterBean item) {
        convertFiles(helper, item);
    }

    private void convertFiles(BaseViewHolder helper, FileCenterBean item) {
        if(!item.folderFlag){
            // Hides the folder layout and shows the file layout; the folder branch does the
            // reverse, so every bind resets visibility on recycled views.
            helper.setGone(R.id.rl_folder_root, true);
            helper.setGone(R.id.ll_root, false);
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, item.creationDate)
                    .setText(R.id.tv_size, getFormatSize(item.size));
            // Read at bind time: the select flag shows the checkbox and hides the more button, and
            // otherwise the reverse.
            helper.setGone(R.id.iv_file_checkbox, !MySpaceFolderActivity.getSelectFlag());
            helper.setGone(R.id.tv_time,false);
            helper.setGone(R.id.iv_more, MySpaceFolderActivity.getSelectFlag());
            helper.setImageResource(R.id.iv_file_checkbox, item.checked ? R.drawable.checkbox_selected : R.drawable.checkbox_unselected);
            // Source 17 with an empty UID gives a file URL without a uid parameter.
            FilePreviewHelper.bindPreviewAvatar(getContext(), helper, 17, item, "");

            ImageView iv_file_checkbox = helper.getView(R.id.iv_file_checkbox);
            int color = item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3");
            ChangeSkinManager.getInstance().changeImageColor(color, iv_file_checkbox);
        }else {
            helper.setGone(R.id.rl_folder_root, false);
            helper.setGone(R.id.ll_root, true);
            // Folder rows need a non-null stats, because the size comes from stats.fileSize.
            helper.setText(R.id.tv_folder_title, item.name)
                    .setText(R.id.tv_folder_size, getFormatSize(item.stats.fileSize));

            // The hidden file layout is filled too, with a blank time and the folder size.
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, "")
                    .setText(R.id.tv_size, getFormatSize(item.stats.fileSize));
            helper.setGone(R.id.tv_time,true);
            helper.setGone(R.id.iv_more, true);
            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_file_icon);
            // The checkbox is always hidden for folders, so folders show no selection state even
            // in select mode.
            helper.setGone(R.id.iv_file_checkbox, true);
        }
    }

    /**
     * Divides by a power of two, which always ends in a finite decimal, so the division cannot
     * throw. For example 1536 bytes gives 1.50, stripped to "1.5KB". toPlainString keeps a whole
     * 10 as "10", not 1E+1.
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
