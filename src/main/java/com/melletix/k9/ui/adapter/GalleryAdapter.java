/*
 * Feeds a gallery of image attachments, inflating attachment_gallery_item only when no recycled
 * view is passed in. Each attachment's URL is loaded through Glide with the owning account's
 * cookie sent as a request header. Each AttachmentViewInfo must have a LocalMessage as its part,
 * since the account and cookie are taken from it.
 */
package com.melletix.k9.ui.adapter;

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
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.ui.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<AttachmentViewInfo> mAttachmentList;
    private Context mContext;

    /**
     * The list is taken as a raw List and stored as-is, so its elements must be AttachmentViewInfo
     * or the element read in getView fails with a ClassCastException.
     */
    public GalleryAdapter(Context context, List attachmentList) {
        this.mContext = context;
        this.mAttachmentList = attachmentList;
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
        if (convertView == null) {
            // 通过LayoutInflater实例化布局
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.attachment_gallery_item, parent, false);

            viewTag = new ItemViewTag((ImageView) convertView.findViewById(R.id.iv_image));

            // 为view设置标签
            convertView.setTag(viewTag);
        } else {
            // 取出tag
            viewTag = (ItemViewTag) convertView.getTag();
        }

        // 带Cookie加载附件图片
        AttachmentViewInfo info = mAttachmentList.get(position);
        // This cast throws if the part is not a LocalMessage. The cookie is read again on each
        // bind, so the account's current value is the one sent.
        LocalMessage localMessage = (LocalMessage) info.part;
        String cookie = localMessage.getAccount().getCookieSet();
        GlideUrl glideUrl = new GlideUrl(info.getAttachmentURL(), new LazyHeaders.Builder()
                .addHeader("Cookie", cookie)
                .build());
        // Failed loads show file_icon_photo. DiskCacheStrategy.ALL keeps both the original and the
        // transformed image on disk for later binds.
        Glide.with(mContext)
                .load(glideUrl)
                .error(R.drawable.file_icon_photo)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewTag.mIcon);

        return convertView;
    }

    /**
     * 记录每个子Item View控件实例，优化ListView
     */
    class ItemViewTag {
        protected ImageView mIcon;

        public ItemViewTag(ImageView mIcon) {
            this.mIcon = mIcon;
        }
    }
}
