/*
 * Binds PhotoBean items to photo-picker rows in a BaseQuickAdapter list. Each row loads the bean's
 * uri into the photo view and shows a check mark and a mask while the bean is checked.
 */
package com.tortatix.lib.base.dialog.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.PhotoBean;

import java.util.List;

/**
 * function:选择照片
 */
public class PhotoAdapter extends BaseQuickAdapter<PhotoBean, BaseViewHolder> {

    public PhotoAdapter(int layoutResId, List<PhotoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, PhotoBean photoBean) {
        if (photoBean != null) {
            ImageView imageView = baseViewHolder.findView(R.id.iv_photo);
            // Glide loads by uri, caches on disk with DiskCacheStrategy.ALL, and center-crops the
            // image to fill the view.
            Glide.with(getContext()).load(photoBean.uri).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
            // The check icon and the mask both follow isChecked, so changing a selection only
            // needs the bean updated and the row rebound.
            baseViewHolder.setVisible(R.id.iv_check, photoBean.isChecked);
            baseViewHolder.setVisible(R.id.tv_mask, photoBean.isChecked);
        }
    }
}
