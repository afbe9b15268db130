/*
 * Coordinates two ad surfaces: a floating ad view and a full-screen ad popup, each fetched from
 * the presenter for its own banner location. The fields hold the current instances, so a new
 * result replaces a surface only when none is showing. Whichever result arrives second, the
 * floating view is asked to hide while the popup is up, and enableFloatPopView refuses to act
 * during that time. The remaining methods pass lifecycle and visibility changes to the floating
 * view and do nothing before one exists.
 */
package com.tortatix.lib.base.widget.adview;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;

import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.DeviceUtil;

public class AdViewHelper {

    private FloatPopView sFloatView;
    private AdPopupFullWindow sPopAdView;

    public void initFloatPopView(Activity activity, CommonPresenter mCommonPresenter) {
        mCommonPresenter.getAdvertisementInfo(AdBannerView.BANNER_LOCATION_MESSAGE_LIST_FLOAT,
                new OnNetResultListener<AdvertisementResult>() {
                    @Override
                    public void onSuccess(AdvertisementResult result) {
                        // No ad for this location releases any existing floating view.
                        if(result == null
                                || result.getValidAdvertisements() == null
                                || result.getValidAdvertisements().size() <= 0) {
                            onDestroy();
                            return;
                        }
                        // A floating view already on screen is kept, and the new result is
                        // ignored.
                        if(sFloatView != null && sFloatView.isShowing()){
                            return;
                        }

                        // Only the first valid ad is used; it is also stored on the default
                        // account when there is one.
                        AdvertisementResult.Advertisement item = result.getValidAdvertisements().get(0);

                        Account account = AccountStore.getDefaultAccount();
                        if (account != null) {
                            account.setAdvertisement(item);
                        }

                        sFloatView = new FloatPopView(activity, item);
                        // Width comes from the system display metrics in pixels; the vertical
                        // anchor is 600dp converted to pixels.
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        final int screenCenterY= DeviceUtil.dip2px(activity, 600);
                        sFloatView.initPosition(screenWidth, screenCenterY).show();
                        //全屏弹窗显示时隐藏浮窗
                        if (sPopAdView != null && sPopAdView.isShowing()) {
                            hiddenFloatPopView(false);
                        }
                    }

                    @Override
                    public void onFailure(CustomException exception) {
                    }
                });
    }

    public void hiddenFloatPopView(boolean isShowLater) {
        if (sFloatView != null) {
            sFloatView.hiddenView(isShowLater);
        }
    }

    public void unhiddenFloatPopView() {
        if (sFloatView != null) {
            sFloatView.unhiddenView();
        }
    }

    /**
     * Unlike onDestroy, keeps the reference, so showFloatPopView can bring the view back.
     */
    public void closeFloatPopView() {
        if (sFloatView != null) {
            sFloatView.dismiss();
        }
    }

    public void showFloatPopView() {
        if (sFloatView != null && !sFloatView.isShowing()) {
            sFloatView.show();
        }
    }

    public void disableFloatPopView() {
        if (sFloatView != null) {
            sFloatView.disableView();
        }
    }

    public void enableFloatPopView() {
        //全屏弹窗显示时不开放浮窗
        if (sPopAdView != null && sPopAdView.isShowing()) return;
        if (sFloatView != null) {
            sFloatView.enableView();
        }
    }

    public void initPopAdWindow(Activity activity, CommonPresenter mCommonPresenter) {
        mCommonPresenter.getAdvertisementInfo(AdBannerView.BANNER_LOCATION_MESSAGE_LIST_FULL_WINDOW,
                new OnNetResultListener<AdvertisementResult>() {
                    @Override
                    public void onSuccess(AdvertisementResult result) {
                        // An empty result closes a popup that is already showing, so old ads do
                        // not stay up.
                        if (result == null || result.getValidAdvertisements().size() <= 0) {
                            if (sPopAdView != null && sPopAdView.isShowing()) {
                                //关闭全屏弹窗
                                sPopAdView.dismiss();
                            }
                            return;
                        }

                        // A visible popup is not replaced by a new one.
                        if(sPopAdView != null && sPopAdView.isShowing()){
                            return;
                        }
                        sPopAdView = new AdPopupFullWindow(activity, result.getValidAdvertisements());
                        sPopAdView.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        //全屏弹窗显示时隐藏浮窗
                        if (sFloatView != null && sFloatView.isShowing()) {
                            hiddenFloatPopView(false);
                        }
                    }

                    @Override
                    public void onFailure(CustomException exception) {

                    }
                });
    }

    /**
     * Releases and drops the floating view, so later show or hide calls do nothing until
     * initFloatPopView succeeds again.
     */
    public void onDestroy() {
        if (sFloatView != null) {
            sFloatView.release();
            sFloatView = null;
        }
    }

    /**
     * Dismisses but keeps the floating view, so onResume can show it again.
     */
    public void onPause() {
        if (sFloatView != null) {
            sFloatView.dismiss();
        }
    }

    public void onResume() {
        if (sFloatView != null) {
            sFloatView.show();
        }
    }
}
