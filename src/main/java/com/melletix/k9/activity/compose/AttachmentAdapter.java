/*
 * Binds rows of an attachment list, where each AttachmentBean becomes either an add cell or a file
 * row. An add cell is chosen by addFlag and shows only the add icon. A file row shows the name,
 * the formatted size and a delete control. Items uploaded locally show a thumbnail instead of the
 * file-type icon: a video frame through ThumbnailUtils, or a Glide-loaded image from localUri. All
 * other items show the type icon.
 */
package com.melletix.k9.activity.compose;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.AttachmentBean;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.CommonUtils;
import com.melletix.k9.ui.utils.FileUtil;

import java.util.List;

public class AttachmentAdapter extends BaseQuickAdapter<AttachmentBean, BaseViewHolder> {

    public AttachmentAdapter(int layoutResId, List<AttachmentBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AttachmentBean item) {
        //添加控件
        if (item.addFlag) {
            // In BaseViewHolder, setGone(id, true) hides a view and false shows it. The early
            // return skips filling fields the add cell does not show.
            holder.setGone(R.id.iv_file_add, false);
            holder.setGone(R.id.attachment_name, true);
            holder.setGone(R.id.attachment_size, true);
            holder.setGone(R.id.iv_file_type, true);
            holder.setGone(R.id.attachment_delete, true);
            holder.setGone(R.id.attachment_preview, true);
            return;
        }


        // Rows are recycled, so every visibility is reset here; otherwise a view last used as an
        // add cell would keep its file fields hidden.
        holder.setGone(R.id.iv_file_add, true);
        holder.setGone(R.id.attachment_name, false);
        holder.setGone(R.id.attachment_size, false);
        holder.setGone(R.id.attachment_delete, false);
        holder.setGone(R.id.attachment_preview, false);

        holder.setText(R.id.attachment_name, item.name);
        holder.setText(R.id.attachment_size, CommonUtils.getFormatSize(item.size));
        // The icon is set even for local uploads, where the branch below then hides it.
        holder.setImageResource(R.id.iv_file_type, FileUtil.getFileIconResID(item.name,item.contentType));

        // 显示预览图而不是文件类型图标
        if (item.from == AttachmentBean.FROM_LOCAL_UPLOAD) {
            holder.setGone(R.id.attachment_preview, false);
            holder.setGone(R.id.iv_file_type, true);
            ImageView imageView = holder.findView(R.id.attachment_preview);
            if (item.isVideo) {
                // Cancels any Glide load still pending on this recycled ImageView, so a late image
                // cannot replace the video thumbnail.
                Glide.clear(imageView);
                // This decodes the frame on the binding thread at micro size. A null result from
                // createVideoThumbnail leaves the ImageView empty.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.localUri, MediaStore.Video.Thumbnails.MICRO_KIND);
                imageView.setImageBitmap(bitmap);
            } else {
                Glide.with(getContext()).load(item.localUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        } else {
            // Non-local attachments hide the preview and fall back to the icon chosen from name
            // and content type.
            holder.setGone(R.id.attachment_preview, true);
            holder.setGone(R.id.iv_file_type, false);
        }

    }
}
