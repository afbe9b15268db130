/*
 * Shows a list of ads as a full-screen, focusable popup with a swipeable pager and a circle
 * indicator. Constructing it dims the owning activity's window to half alpha and builds the pages
 * at once. dismiss, whether triggered by the close button or by an image tap, restores full alpha.
 * The caller still has to display it, for example with showAtLocation.
 */
package com.tortatix.lib.base.widget.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.util.DeviceUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class AdPopupFullWindow extends PopupWindow {
    private final Context context;
    private AdPopWindowAdapter adapter;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private CircleNavigator circleNavigator;
    private final View contentView;
    private List<AdvertisementResult.Advertisement> mAdvertisementList;

    public AdPopupFullWindow(Context context, List<AdvertisementResult.Advertisement> advertisementList) {
        super(context);
        this.context = context;
        this.mAdvertisementList = advertisementList;

        // Dims before the popup is shown; this has an effect only when the context is an Activity.
        setParentAlpha(0.5f);

        setOutsideTouchable(true);
        setFocusable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.base_adview_full_window, null, false);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Transparent, so only the inflated layout is visible over the dimmed activity.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        contentView.findViewById(R.id.ivClose).setOnClickListener(view -> dismiss());

        viewPager = contentView.findViewById(R.id.view_pager);
        indicator = contentView.findViewById(R.id.magic_indicator);
        // Gap of 15dp between neighbouring pages, converted to pixels for this device.
        viewPager.setPageMargin(DeviceUtil.dip2px(context, 15.0f));
        refreshView(mAdvertisementList);
    }

    /**
     * Window alpha runs from 0, fully transparent, to 1, opaque; contexts that are not an Activity
     * are ignored.
     */
    public void setParentAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    private void refreshView(List<AdvertisementResult.Advertisement> advertises) {
        if (advertises == null || advertises.size() < 1) return;
        this.mAdvertisementList = advertises;
        adapter = new AdPopWindowAdapter(context, advertises);
        // Any image tap closes the popup, even when the ad opens no page.
        adapter.setOnItemClickListener(view -> dismiss());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        circleNavigator = new CircleNavigator(context);
        circleNavigator.setCircleCount(advertises.size());
        circleNavigator.setCircleColor(Color.WHITE);
        //如果只有一张，直接隐藏指示器
        if (advertises.size() < 2) {
            indicator.setVisibility(View.GONE);
        }

        indicator.setNavigator(circleNavigator);

        //加载全部缓存
        viewPager.setOffscreenPageLimit(mAdvertisementList.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Positions pass straight through because this adapter does not loop.
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        viewPager.setCurrentItem(0, true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setParentAlpha(1.0f);
    }
}
