/*
 * Grid adapter for picking photos. Glide loads each item's uri into the photo view,
 * center-cropped, and the check icon reflects isChecked.
 */
package com.melletix.k9.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.PhotoBean;
import com.melletix.k9.ui.R;

import java.util.List;

public class PhotoAdapter extends BaseQuickAdapter<PhotoBean, BaseViewHolder> {

    public PhotoAdapter(int layoutResId, List<PhotoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoBean item) {

        ImageView ivPhoto = helper.findView(R.id.iv_photo);

        Glide.with(getContext())
                .load(item.uri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(ivPhoto);

        helper.setImageResource(R.id.iv_check, item.isChecked ? R.drawable.ic_photo_selected : R.drawable.ic_photo_unselect);
    }

}
