/*
 * Supplies one page per ad for the full-screen ad popup's pager, without looping. Each page
 * inflates an item layout and loads the ad image with Glide. On tap it first notifies an optional
 * click listener, then opens the ad's web page through ARouter if the ad has a URL.
 */
package com.tortatix.lib.base.widget.adview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.AdvertisementResult;

import java.util.List;

public class AdPopWindowAdapter extends PagerAdapter {
    private final List<AdvertisementResult.Advertisement> data;
    private View.OnClickListener onItemClickListener;
    private final Context context;

    public AdPopWindowAdapter(Context context, List<AdvertisementResult.Advertisement> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Plain count; unlike the banner adapter, positions map directly to ads.
        return data.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.base_adview_full_window_item, null);
        ImageView imageView = view.findViewById(R.id.iv_icon);

        Glide.with(context)
                .load(data.get(position).bannerPic)
                .into(imageView);
        container.addView(view);

        imageView.setOnClickListener(view1 -> {
            if (onItemClickListener != null) {
                // Called even when the ad has no URL, so an owner that closes itself here closes
                // on any image tap.
                onItemClickListener.onClick(imageView);
            }

            String url = data.get(position).h5PageUrl;
            if (TextUtils.isEmpty(url)) return;

            ARouter.getInstance().build("/common/baseWebViewActivity")
                    .withString("k_url", url)
                    .navigation();
        });

        // Returns the inflated root rather than the image, so isViewFromObject and destroyItem
        // work on the whole item.
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
