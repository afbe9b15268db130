/*
 * A self-loading ad carousel. On construction it reads its banner location, auto-load flag and
 * single-mode flag from XML attributes, then asks the hosting BaseActivity's presenter for ads of
 * that location. Results pass through refreshView, which rebuilds the adapter, the circle
 * indicator and the page listener around the current list. A Handler message advances the pager
 * every three seconds while more than one ad is present; selecting a page restarts the countdown
 * and hiding the view cancels it. An optional callback reports whether a load produced something
 * to show.
 */
package com.tortatix.lib.base.widget.adview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class AdBannerView extends LinearLayout {
    /**
     * Location codes sent with the ad request and handed to the adapter; the XML location
     * attribute defaults to 0 when unset, which is none of these.
     */
    public static final int BANNER_LOCATION_SPLASH = 1;
    public static final int BANNER_LOCATION_MESSAGE_LIST_FULL_WINDOW = 2;
    public static final int BANNER_LOCATION_MESSAGE_LIST_FLOAT = 3;

    public static final int BANNER_LOCATION_FUTURE_BAR = 4;
    public static final int BANNER_LOCATION_SLIDE_BAR = 5;

    /**
     * Auto-scroll interval in milliseconds; SCROLL_WHAT is the only message code the handler sends
     * or removes.
     */
    private final int DELAY_TIME = 3000;
    private final int SCROLL_WHAT = 0;

    private AdBannerAdapter adapter;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private CircleNavigator circleNavigator;
    private Handler handler;
    private Context mContext;

    /**
     * Null until the first non-empty load; while it is null or holds a single ad, auto-scroll
     * stays off.
     */
    private List<AdvertisementResult.Advertisement> mAdvertisementList;
    private int location;
    private boolean autoLoadData = true;
    private boolean isSingleMode = false;
    private AdDataLoadCallback callback = null;

    public AdBannerView(Context context) {
        this(context, null);
    }

    public AdBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_adbanner_layout, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        location = typedArray.getInt(R.styleable.AdBannerView_location, 0);
        autoLoadData = typedArray.getBoolean(R.styleable.AdBannerView_autoLoadData, true);
        isSingleMode = typedArray.getBoolean(R.styleable.AdBannerView_singleMode, false);
        typedArray.recycle();

        initView();
        // Loads right away without notifying anyone, since a callback can only be set through the
        // setter after construction.
        requestData(false);
    }

    /**
     * Only affects later requestData calls; the constructor's load has already run with the XML
     * value.
     */
    public void setAutoLoadData(boolean autoLoadData) {
        this.autoLoadData = autoLoadData;
    }

    public boolean isAutoLoadData() {
        return autoLoadData;
    }

    private void initView() {
        mContext = getContext();
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.magic_indicator);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Ignores messages that arrive before any data or with a single ad, where there is
                // nothing to rotate.
                if (mAdvertisementList == null || mAdvertisementList.size() <= 1) return;
                int total = viewPager.getAdapter().getCount();
                // Wraps by the adapter's page count.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % total);
                handler.sendEmptyMessageDelayed(SCROLL_WHAT, DELAY_TIME);
            }
        };
    }

    /**
     * Does nothing unless auto-loading is on and the view lives in a BaseActivity; in any other
     * context neither the request nor the callback happens.
     */
    public void requestData(boolean isNeedCallback) {
        if (!autoLoadData) return;
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).mCommonPresenter.getAdvertisementInfo(location, new OnNetResultListener<AdvertisementResult>() {
                @Override
                public void onSuccess(AdvertisementResult result) {
                    // refreshView ignores an empty list, so the previous ads stay on screen.
                    refreshView(result.getValidAdvertisements());
                    if (isNeedCallback) {
                        // Reports true only when loading is still enabled, at least one valid ad
                        // came back and a callback is set; every other case reports false if a
                        // callback exists.
                        if (!autoLoadData
                                || result.getValidAdvertisements().size() <= 0
                                || callback == null) {
                            if (callback != null) {
                                callback.onLoadSuccess(false);
                            }
                        } else {
                            callback.onLoadSuccess(true);
                        }
                    }
                }

                @Override
                public void onFailure(CustomException e) {
                    // A failed request leaves the current ads in place.
                    if (isNeedCallback && callback != null) {
                        callback.onLoadSuccess(false);
                    }
                }
            });
        }
    }

    private List<AdvertisementResult.Advertisement> getTestData() {
        List<AdvertisementResult.Advertisement> items = new ArrayList<>();
        AdvertisementResult.Advertisement item = new AdvertisementResult.Advertisement();
        item.h5PageUrl = "https://www.baidu.com";
        item.bannerPic = "https://p.88y.cn/a/m/v20201207-f8c0151f/img/phone.0397e579.png";
        items.add(item);
        AdvertisementResult.Advertisement item1 = new AdvertisementResult.Advertisement();
        item1.h5PageUrl = "https://www.baidu.com";
        item1.bannerPic = "https://p.88y.cn/a/m/v20201207-f8c0151f/img/phone.0397e579.png";
        items.add(item1);
        AdvertisementResult.Advertisement item2 = new AdvertisementResult.Advertisement();
        item2.h5PageUrl = "https://www.baidu.com";
        item2.bannerPic = "https://p.88y.cn/a/m/v20201207-f8c0151f/img/phone.0397e579.png";
        items.add(item2);
        return items;
    }

    /**
     * Rebuilds everything from the new list instead of updating the old adapter, so the pager
     * starts again at page 0.
     */
    private void refreshView(List<AdvertisementResult.Advertisement> advertises) {
        if (advertises == null || advertises.size() < 1) return;

        // mAdvertisementList decides whether auto-scroll runs, and the adapter and indicator
        // below are built from it, so single mode shows the first ad alone.
        if (isSingleMode) {
            //单个模式只保留首个广告项
            mAdvertisementList = new ArrayList<>();
            mAdvertisementList.add(advertises.get(0));
        } else {
            mAdvertisementList = advertises;
        }

        adapter = new AdBannerAdapter(mContext, mAdvertisementList);
        adapter.setBannerLocation(location);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        circleNavigator = new CircleNavigator(mContext);
        circleNavigator.setCircleCount(mAdvertisementList.size());
        circleNavigator.setCircleColor(Color.WHITE);
        //如果只有一张，直接隐藏指示器
        if (mAdvertisementList.size() == 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        indicator.setNavigator(circleNavigator);
        // Drops the listener from any earlier refresh so the indicator does not receive each event
        // twice.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator has one circle per real ad, so the virtual position is reduced the
                // same way the adapter reduces it.
                int index = position % mAdvertisementList.size();
                indicator.onPageScrolled(index, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Any selection, by swipe or by auto-scroll, pushes the next automatic advance a
                // full DELAY_TIME away.
                resetMessage();
                int index = position % mAdvertisementList.size();
                indicator.onPageSelected(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        viewPager.setCurrentItem(0, true);
        startLoopPlay();
    }

    /**
     * Queues the first advance; after that the handler queues the next one itself.
     */
    private void startLoopPlay() {
        if (mAdvertisementList == null || mAdvertisementList.size() <= 1) return;
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, DELAY_TIME);
    }

    private void resetMessage() {
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, DELAY_TIME);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding stops the rotation; becoming visible queues an advance again, subject to the same
        // single-ad check.
        if (visibility != VISIBLE) {
            handler.removeMessages(SCROLL_WHAT);
        } else {
            startLoopPlay();
        }
    }

    public void setDataLoadCallback(AdDataLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives true when the requested load produced ads to show, false otherwise; it is only
     * called after requestData(true).
     */
    public interface AdDataLoadCallback {
        void onLoadSuccess(boolean visibility);
    }
}
