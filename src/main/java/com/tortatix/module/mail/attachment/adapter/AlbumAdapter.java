/*
 * Binds album entries into list rows. Each row shows the album's first image loaded by Glide, its
 * folder name, its image count, and a background color that marks whether the album is checked.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.model.common.AlbumBean;
import com.tortatix.module.mail.R;

import java.util.List;

public class AlbumAdapter extends BaseQuickAdapter<AlbumBean, BaseViewHolder> {

    public AlbumAdapter(int layoutResId, List<AlbumBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AlbumBean item) {
        ImageView iv = holder.findView(R.id.iv_icon);
        // With no first image, the Glide request is cleared and the drawable nulled, so a recycled
        // row does not keep another album's picture.
        if (!TextUtils.isEmpty(item.firstImage)) {
            Glide.with(getContext()).load(item.firstImage).into(iv);
        } else {
            Glide.clear(iv);
            iv.setImageDrawable(null);
        }

        holder.setText(R.id.tv_title, item.folderName);
        holder.setText(R.id.tv_count, String.valueOf(item.imageCount));

        // Both branches set a color, so a reused row never keeps the checked background of an
        // earlier item.
        if (item.checked) {
            holder.setBackgroundColor(R.id.ll_album_layout, getContext().getResources().getColor(R.color.item_checked));
        } else {
            holder.setBackgroundColor(R.id.ll_album_layout, getContext().getResources().getColor(R.color.colorWhite));
        }
    }
}
