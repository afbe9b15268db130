/*
 * Shows video items in a picker grid with a thumbnail and a check icon. Thumbnails come from an
 * in-memory LruBitmapCache keyed by the item's uri. On a cache miss, ThumbnailUtils builds the
 * thumbnail on an IO thread and it is delivered on the main thread. The check icon is tinted with
 * the skin's main color when checked and a fixed grey otherwise.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tortatix.lib.base.cache.LruBitmapCache;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.PhotoBean;
import com.tortatix.module.mail.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class ChooseVideoAdapter extends BaseQuickAdapter<PhotoBean, BaseViewHolder> {

    /**
     * Created per adapter instance, so cached thumbnails live only as long as this adapter.
     */
    private LruBitmapCache cacheBitmap;

    public ChooseVideoAdapter(int layoutResId, List<PhotoBean> data) {
        super(layoutResId, data);
        cacheBitmap = new LruBitmapCache();
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoBean item) {
        ImageView iv = holder.findView(R.id.iv_photo);
        // The tag records which uri this view currently belongs to; the async callback compares
        // against it before showing a bitmap.
        iv.setTag(item.uri);

        String key = item.uri;
        Bitmap bm = cacheBitmap.get(key);
        if (bm == null) {
            // Blanks a recycled view while its new thumbnail is being built.
            iv.setImageDrawable(null);
            // subscribeOn places the thumbnail decoding in map on an IO thread wherever it appears
            // in the chain, while observeOn delivers the result on the main thread. If map returns
            // null, RxJava signals an error, which the empty handler ignores, and the image stays
            // blank.
            Observable.just("")
                    .map(s -> ThumbnailUtils.createVideoThumbnail(item.uri, MediaStore.Video.Thumbnails.MICRO_KIND))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(bitmap -> {
                        cacheBitmap.put(item.uri, bitmap);
                        // If the view was rebound to another uri during decoding, the bitmap is
                        // still cached but not shown, so a row never displays another item's
                        // thumbnail.
                        if (item.uri.equals(iv.getTag())) {
                            iv.setImageBitmap(bitmap);
                        }
                            },
                            e -> {});
        } else {
            iv.setImageBitmap(bm);
        }

        holder.setImageResource(R.id.iv_check, item.isChecked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
        ImageView ivCheck = holder.getView(R.id.iv_check);
        int drawableColor = (item.isChecked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
        ChangeSkinManager.getInstance().changeImageColor(drawableColor, ivCheck);
    }
}
