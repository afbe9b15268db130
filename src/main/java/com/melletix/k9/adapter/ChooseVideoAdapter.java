/*
 * List adapter for picking videos. Each row shows a micro-size thumbnail built from the item's uri
 * and a check icon that reflects isChecked. Thumbnails are kept in a map keyed by uri, so each
 * path is decoded once and rebinding on scroll reuses the bitmap.
 */
package com.melletix.k9.adapter;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.mail.store.http.PhotoBean;
import com.melletix.k9.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseVideoAdapter extends BaseQuickAdapter<PhotoBean, BaseViewHolder> {

    /**
     * Grows with each distinct uri that is bound. A null thumbnail is stored too, so containsKey
     * stops a failed decode from being retried.
     */
    private Map<String, Bitmap> cacheBitmap = new HashMap<>();

    public ChooseVideoAdapter(int layoutResId, List<PhotoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoBean item) {
        ImageView ivPhoto = helper.findView(R.id.iv_photo);
        if (cacheBitmap.containsKey(item.uri)) {
            ivPhoto.setImageBitmap(cacheBitmap.get(item.uri));
        } else {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.uri, MediaStore.Images.Thumbnails.MICRO_KIND);
            cacheBitmap.put(item.uri, bitmap);
            ivPhoto.setImageBitmap(bitmap);
        }

        helper.setImageResource(R.id.iv_check, item.isChecked ? R.drawable.ic_photo_selected : R.drawable.ic_photo_unselect);
    }

}
