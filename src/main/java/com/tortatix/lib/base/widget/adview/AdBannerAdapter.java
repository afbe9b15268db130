/*
 * Supplies image pages for a looping ad banner ViewPager. The page count is multiplied by a
 * thousand, and each position is mapped back to an ad by modulo, so swiping seems endless. Each
 * page is a new image view whose picture Glide loads, and a tap opens the ad's web page through
 * ARouter. The value passed to setBannerLocation decides whether a tap is also reported as a click
 * event.
 */
package com.tortatix.lib.base.widget.adview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.widget.BannerImageView;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBannerAdapter extends PagerAdapter {
    private final List<AdvertisementResult.Advertisement> data;
    private final Context context;

    public AdBannerAdapter(Context context, List<AdvertisementResult.Advertisement> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Defaults to 0, which matches no banner-location constant, so no click event is reported
     * until setBannerLocation is called.
     */
    private int currentLocation;

    public void setBannerLocation(int currentLocation) {
        this.currentLocation = currentLocation;
    }

    @Override
    public int getCount() {
        // Virtual page count for endless looping: 3 ads give 3000 pages.
        return data.size() * 1000;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Maps the virtual position back to a real ad; for example, position 1234 with 3 ads gives
        // index 1.
        final int index = position % data.size();

        BannerImageView imageView = new BannerImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(data.get(index).bannerPic)
                .into(imageView);
        container.addView(imageView);
        imageView.setOnClickListener(view -> {
            String url = data.get(index).h5PageUrl;
            // Ads without a target URL do nothing on tap: no event and no navigation.
            if(TextUtils.isEmpty(url)) return;
            // Only the future-bar banner reports the click, tagged with the ad's code, before
            // opening the page.
            if (currentLocation == AdBannerView.BANNER_LOCATION_FUTURE_BAR) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("card", data.get(index).code);
                DfgaPlatform.getInstance().uploadEvent("app_postfuture_activityicon_click", itemMap, 1);
            }
            ARouter.getInstance().build("/common/baseWebViewActivity")
                    .withString("k_url", url)
                    .navigation();
        });

        // The view itself is the page key, which isViewFromObject compares by identity and
        // destroyItem removes.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
