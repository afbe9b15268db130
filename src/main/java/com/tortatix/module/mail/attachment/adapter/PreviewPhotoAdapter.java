/*
 * Supplies ViewPager pages for previewing PhotoBean items; each page is a PhotoView created in
 * code and filled by Glide from the item's uri. A tap posts a SwitchOperateEvent on RxBus rather
 * than calling an activity, so whichever subscriber listens decides what the tap toggles.
 */
package com.tortatix.module.mail.attachment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.event.SwitchOperateEvent;
import com.tortatix.lib.base.model.common.PhotoBean;

import java.util.List;

public class PreviewPhotoAdapter extends PagerAdapter {

    private Context context;
    private List<PhotoBean> data;

    public PreviewPhotoAdapter(Context context, List<PhotoBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The PhotoView itself is the page key returned to the pager and matched by identity in
        // isViewFromObject.
        PhotoView photoView = new PhotoView(context);
        photoView.setOnViewTapListener((view1, x, y) -> RxBus.get().post(new SwitchOperateEvent()));

        Glide.with(context).load(data.get(position).uri).into(photoView);
        container.addView(photoView);

        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
