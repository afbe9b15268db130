/*
 * Supplies image thumbnails for a list of mail attachments to an AdapterView. Each item's download
 * URL is built from the stored session id, the message id held statically on ReadMessageActivity
 * and the attachment's id, then loaded through Glide with the session cookie as a request header.
 * Views are recycled through an ItemViewTag holder kept in each view's tag. The list given to the
 * constructor is held by reference, so getCount and getView follow later changes to it.
 */
package com.tortatix.module.mail.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.util.CookieUtils;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadMessageActivity;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<Attachment> mAttachmentList;

    private Context mContext;

    public GalleryAdapter(Context mContext, List mAttachmentList) {
        this.mContext = mContext;
        this.mAttachmentList = mAttachmentList;
    }

    @Override
    public int getCount() {
        return mAttachmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewTag viewTag;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // ImageView cached in a tag; otherwise the tag set at first inflation is reused, sparing a
        // findViewById per row.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.mail_attachment_gallery_item,
                    parent, false);
            viewTag = new ItemViewTag(convertView.findViewById(R.id.iv_image));

            convertView.setTag(viewTag);

        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        Attachment attachment = mAttachmentList.get(position);

        // The sid falls back to an empty string when none is stored under that key.
        String sid = WMKV.getString("Coremail.sid", "");
        // Only part, the attachment id, differs between rows; sid and mid are the same for every
        // item.
        String url = EnvConfig.getAPIBaseURL() + "api?func=mbox:getMessageData&sid=" + sid + "&mid="
                + ReadMessageActivity.msgId + "&part=" + attachment.id + "&mode=download";
        String cookie = CookieUtils.getCookieSet(null);

        // Glide replaces any earlier load bound to the same recycled ImageView, so a reused view
        // does not keep the previous row's image; on failure a generic photo icon is shown, and
        // DiskCacheStrategy.ALL keeps both the fetched source and the resized result on disk.
        Glide.with(mContext)
                .load(new GlideUrl(url, new LazyHeaders.Builder().addHeader("Cookie", cookie).build()))
                .error(R.drawable.file_icon_photo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewTag.mIcon);

        return convertView;
    }

    class ItemViewTag {

        protected ImageView mIcon;

        public ItemViewTag(ImageView icon) {
            this.mIcon = icon;
        }
    }
}
