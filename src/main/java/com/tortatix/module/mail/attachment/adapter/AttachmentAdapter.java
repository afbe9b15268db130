/*
 * Binds attachments into list rows showing name, formatted size and an icon. The icon starts as a
 * file-type resource. For image content types it is replaced by a Glide thumbnail, taken from the
 * downloaded file when that exists and from localUri when one is set.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.module.mail.R;

import java.io.File;
import java.util.List;

public class AttachmentAdapter extends BaseQuickAdapter<AttachmentBean, BaseViewHolder> {

    public AttachmentAdapter(int layoutResId, List<AttachmentBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AttachmentBean item) {
        holder.setText(R.id.attachment_name, item.name);
        holder.setText(R.id.attachment_size, CommonUtils.getFormatSize(item.size));
        // Clears any Glide request left on a recycled row before the static icon is set, so an
        // earlier load cannot overwrite it later.
        Glide.clear((ImageView) holder.getView(R.id.iv_icon));
        holder.setImageResource(R.id.iv_icon, FileUtil.getFileIconResID(item.name, item.contentType));
        File file = AttachmentUtils.makeAttachmentBeanFile(getContext(), item);
        if (file.exists()) {
            // 存在并且是图片
            if (!TextUtils.isEmpty(item.contentType) && item.contentType.contains("image")) {
                ImageView iv = holder.findView(R.id.iv_icon);
                Glide.with(getContext()).load(file.getAbsolutePath()).into(iv);
            }
        }

        // This runs after the file check. When an image has both a downloaded file and a localUri,
        // the localUri request is started last on the same ImageView and replaces the file load.
        // The contains check matches types such as "image/png".
        if (!TextUtils.isEmpty(item.localUri) && !TextUtils.isEmpty(item.contentType) && item.contentType.contains("image")) {
            ImageView iv = holder.findView(R.id.iv_icon);
            Glide.with(getContext()).load(item.localUri).into(iv);
        }
    }
}
