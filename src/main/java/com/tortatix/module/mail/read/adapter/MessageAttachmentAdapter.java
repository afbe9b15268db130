/*
 * Binds attachment rows with the name, the formatted size and a file-type icon. When the
 * attachment file exists locally as an image, a Glide-loaded thumbnail replaces the icon and
 * widens the view. TRS attachments also show an expiry label, and they decide whether a file is an
 * image by its extension instead of its content type. Because rows are recycled, each bind first
 * cancels the view's earlier Glide load and restores the icon width cached from the first bind.
 */
package com.tortatix.module.mail.read.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.module.mail.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAttachmentAdapter extends BaseQuickAdapter<Attachment, BaseViewHolder> {

    private Context mContext;
    /**
     * Layout width of the icon as first seen; null until the first bind.
     */
    private Integer mIconWidth;

    public MessageAttachmentAdapter(int layoutResId, List<Attachment> data, Context context) {
        super(layoutResId, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Attachment item) {
        helper.setText(R.id.attachment_name, item.filename);
        helper.setText(R.id.attachment_size, CommonUtils.getFormatSize(item.contentLength));
        helper.setImageResource(R.id.iv_icon, FileUtil.getFileIconResID(item.filename, item.contentType));

        final ImageView iconView = helper.findView(R.id.iv_icon);
        // The Glide target of an earlier bind is kept as a view tag. Clearing it stops a load for
        // another attachment from landing in this recycled view.
        Object pendingLoad = iconView.getTag(R.id.iv_icon);
        if (pendingLoad instanceof Target) {
            Glide.clear((Target<?>) pendingLoad);
        }
        // Restoring the cached width undoes setViewWidth from an earlier image row, so a file-type
        // icon does not keep the thumbnail width.
        if (mIconWidth == null) {
            mIconWidth = iconView.getLayoutParams().width;
        } else {
            ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
            iconParams.width = mIconWidth;
            iconView.setLayoutParams(iconParams);
        }
        // Shown by default; hidden only when a thumbnail is loaded below.
        helper.setGone(R.id.pv_view, false);

        File attachmentFile = AttachmentUtils.makeAttachmentBeanFile(getContext(), item);
        if (item.isTrsAttachment) {
            helper.setVisible(R.id.tv_expiry_time, true);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = dateFormat.format(new Date());
            // Day count between now and item.expiryTime, both as yyyy-MM-dd HH:mm:ss text. It is
            // shown only when isExpiry is false; the expired label comes from the flag, not from
            // this number.
            int time = DateTimeUtils.calculateTimeDifferenceBySimpleDateFormat(currentTime, item.expiryTime);
            if (item.isExpiry) {
                helper.setText(R.id.tv_expiry_time, "已过期");
                helper.setTextColor(R.id.tv_expiry_time, Color.parseColor("#F93637"));
            } else {
                helper.setText(R.id.tv_expiry_time, time + "天后过期");
                helper.setTextColor(R.id.tv_expiry_time, Color.parseColor("#43B148"));
            }
            String extension = StringUtil.getFormat(item.filename);
            boolean isExistImageFormat = false;
            // Only a lower-case png, jpeg or jpg extension on an existing file counts. equals is
            // case-sensitive, so PNG does not match.
            if (attachmentFile.exists() && !TextUtils.isEmpty(extension)) {
                isExistImageFormat = "png".equals(extension) || "jpeg".equals(extension) || "jpg".equals(extension);
            }
            if (isExistImageFormat) {
                helper.setGone(R.id.pv_view, true);
                // The returned target is stored as the tag so the next bind of this view can clear
                // it.
                iconView.setTag(R.id.iv_icon, Glide.with(getContext()).load(attachmentFile.getAbsolutePath()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        iconView.setImageDrawable(resource);
                        setViewWidth(iconView, 500);
                    }
                }));
            }
        } else {
            helper.setVisible(R.id.tv_expiry_time, false);
            // contentType is read only when the file exists, and it must then be non-null. Any
            // type containing the substring image qualifies.
            if (attachmentFile.exists() && item.contentType.contains("image")) {
                helper.setGone(R.id.pv_view, true);
                iconView.setTag(R.id.iv_icon, Glide.with(getContext()).load(attachmentFile.getAbsolutePath()).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        iconView.setImageDrawable(resource);
                        setViewWidth(iconView, 500);
                    }
                }));
            }
        }
    }


    /**
     * Converts the given value with SizeUtil.px2dip and sets the result as the width. The cast
     * requires the icon's layout params to be FrameLayout params.
     */
    private void setViewWidth(ImageView view, float width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = SizeUtil.px2dip(mContext, width);
        view.setLayoutParams(layoutParams);
    }
}
