/*
 * Binds each FileCenterBean in a disc folder list to a recycled row, choosing the file layout
 * (ll_root) or the folder layout (rl_folder_root) by folderFlag. The static
 * MyNetworkDiscFolderActivity.managing flag is read on every bind. It decides whether checkboxes
 * show, whether the more button shows and whether folders are faded, so rows already on screen
 * change only after they are bound again. mFrom, mIsAdmin and each folder's mode further gate the
 * more button, and getFormatSize turns byte counts into the size labels.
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
import com.tortatix.module.user.filecenter.folder.activity.MyNetworkDiscFolderActivity;

import java.math.BigDecimal;
import java.util.List;

public class MyNetworkDiscFolderAdapter extends BaseQuickAdapter<FileCenterBean, BaseViewHolder> {

    /**
     * Passed to FilePreviewHelper when a file row loads its preview; stays empty until setUid is
     * called.
     */
    private String mUid = "";
    /**
     * Only the value 1 is tested: at 1 a folder's mode decides the more button, and any other
     * value hands that choice to mIsAdmin.
     */
    private int mFrom = 1;
    /**
     * Unboxed when a folder binds with mFrom other than 1, so setAdmin must not be given null.
     */
    private Boolean mIsAdmin = false;

    public MyNetworkDiscFolderAdapter(int layoutResId, List<FileCenterBean> datas) {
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
        // Each branch sets every view it relies on, because a recycled row may last have shown the
        // other kind of item.
        if (item.folderFlag == false) {
            //非文件夹
            helper.setGone(R.id.rl_folder_root, true);
            helper.setGone(R.id.ll_root, false);

            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, item.creationDate)
                    .setText(R.id.tv_size, getFormatSize(item.size));

            // The checkbox appears only while managing and the more button only when not, so a
            // file row shows exactly one of them.
            helper.setGone(R.id.iv_file_checkbox, !MyNetworkDiscFolderActivity.managing);
            helper.setGone(R.id.tv_time, false);
            helper.setGone(R.id.iv_more, MyNetworkDiscFolderActivity.managing);

            helper.setImageResource(R.id.iv_file_checkbox, item.checked ?
                    R.drawable.checkbox_selected : R.drawable.checkbox_unselected);

            //文件加载封面
            FilePreviewHelper.bindPreviewAvatar(getContext(), helper,
                    17, item, mUid);
            ImageView imageView = helper.getView(R.id.iv_file_checkbox);
            ChangeSkinManager managerInstance = ChangeSkinManager.getInstance();
            // A checked file tints its checkbox with the current skin's main colour; unchecked
            // ones use a fixed grey.
            int checkboxTint = (item.checked ? managerInstance.getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
            managerInstance.changeImageColor(checkboxTint, imageView);
            // Restores full opacity, since a folder bound earlier into this row during managing
            // left these views at 0.3.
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
            // The hidden file layout is filled too, with the folder's total size from stats, so
            // item.stats must be non-null for any folder.
            helper.setText(R.id.tv_title, item.name)
                    .setText(R.id.tv_time, "")
                    .setText(R.id.tv_size, getFormatSize(item.stats.fileSize));

            helper.setGone(R.id.tv_time, true);

            // While managing, every path below hides the more button. Otherwise it is shown for
            // mFrom 1 with a mode other than "S", or for an admin, and kept invisible in the other
            // cases. mode must be non-null when mFrom is 1.
            if (mFrom == 1) {
                if (item.mode.equals("S")) {
                    if (MyNetworkDiscFolderActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        // setGone(false) followed by setVisible(false) leaves the view INVISIBLE:
                        // it keeps its layout space but draws nothing.
                        helper.setVisible(R.id.iv_more, false);
                    }
                } else {
                    helper.setGone(R.id.iv_more, MyNetworkDiscFolderActivity.managing);
                }
            } else {
                if (mIsAdmin) {
                    helper.setGone(R.id.iv_more, MyNetworkDiscFolderActivity.managing);
                } else {
                    if (MyNetworkDiscFolderActivity.managing) {
                        helper.setGone(R.id.iv_more, true);
                    } else {
                        helper.setGone(R.id.iv_more, false);
                        helper.setVisible(R.id.iv_more, false);
                    }
                }
            }



            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_file_icon);
            helper.setGone(R.id.iv_file_checkbox, !MyNetworkDiscFolderActivity.managing);
            // Folders are never drawn as checked: the checkbox always gets the unselected image
            // and grey tint, whatever item.checked holds.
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
            // While managing, every folder view drops to 0.3 opacity; the else branch resets them
            // because rows are reused.
            if (MyNetworkDiscFolderActivity.managing) {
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
        // Picks the largest binary unit the size reaches and shows at most two decimals, always
        // rounded away from zero.
        BigDecimal sizeDecimal = new BigDecimal(size);
        // 1024*1024*1024 is 1073741824, which still fits in an int, so the constant does not
        // overflow.
        BigDecimal unitGBDecimal=new BigDecimal(1024*1024*1024);
        BigDecimal unitMBDecimal=new BigDecimal(1024*1024);
        BigDecimal unitKBDecimal=new BigDecimal(1024);
        if (sizeDecimal.compareTo(unitGBDecimal) >= 0) {
            // Dividing by a power of two always gives a terminating quotient, so divide without a
            // scale cannot throw here.
            return sizeDecimal.divide(unitGBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "GB";
        } else if (sizeDecimal.compareTo(unitMBDecimal) >= 0) {
            return sizeDecimal.divide(unitMBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "MB";
        } else if (sizeDecimal.compareTo(unitKBDecimal) >= 0) {
            // Example: 1025 bytes gives 1.0009765625, rounded up to 1.01, so "1.01KB". 10240 gives
            // 10.00, which stripTrailingZeros turns into 1E+1, and toPlainString prints "10KB".
            return sizeDecimal.divide(unitKBDecimal).setScale(2, BigDecimal.ROUND_UP).stripTrailingZeros().toPlainString() + "KB";
        } else {
            // Anything under 1024 bytes, including zero and negative counts, is printed as whole
            // bytes, for example 0 gives "0B".
            return size + "B";
        }
    }
}
