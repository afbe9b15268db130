/*
 * Wraps push-device, mail-config, advertisement, heartbeat and calendar API calls behind listener
 * callbacks. Each method builds an Rx request from an ApiClient service, runs it on the io
 * scheduler and observes it on the Android main thread. A ResultCallback sorts each outcome into
 * onSuccess or onFailure, which the method forwards to the caller's listener. The
 * CompositeDisposable comes from the caller, so the caller decides when pending calls end.
 * pushDevice is the exception: it takes no listener and acts on the result itself, removing the
 * account from AccountStore when the event is a logout.
 */
package com.tortatix.lib.base.app;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.mail.PopImapConfig;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserInfoBean;
import com.tortatix.lib.base.push.WMPush;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Every request but pushDevice is added to the shared CompositeDisposable. Disposing it cancels
 * those pending calls, and their callbacks never fire.
 */
public class CommonPresenter {
    /**
     * Supplied by the owner and only added to here; this class never disposes or clears it.
     */
    CompositeDisposable mCompositeSubscription;

    /**
     * The disposable must be non-null before any method other than pushDevice is called, since
     * those methods add to it directly.
     */
    public CommonPresenter(CompositeDisposable mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

    /**
     * 消息推送设备注册和删除
     *
     * @param eventType 3注销
     */
    public void pushDevice(Account account, final int eventType) {
        // Returns without a request when there is no push device ID or user info. For eventType 3
        // the account is still removed, on the main thread after the caller's own steps, as the
        // request's callbacks would.
        if (TextUtils.isEmpty(WMPush.getPushDeviceID()) || account == null || account.getUserInfo() == null) {
            // Removal happens only when the skip was caused by an empty push device ID. For
            // example, with no device ID, an account with user info and eventType 3, the account
            // is removed; with a null account or null user info there is nothing to remove and the
            // method just returns.
            if (3 == eventType && account != null && account.getUserInfo() != null) {
                AndroidSchedulers.mainThread().scheduleDirect(() -> AccountStore.removeAccount(account));
            }
            return;
        }
        UserInfoBean userInfo = account.getUserInfo();
        // clientType is always 2 and eventType is sent as given; only 3 changes what happens
        // locally afterwards. RequestBodyUtil turns the map into the request body.
        Map<String, Object> map = new HashMap<>();
        map.put("clientType", 2);
        map.put("deviceId", WMPush.getPushDeviceID());
        map.put("uid", userInfo.uid);
        map.put("email", userInfo.email);
        map.put("eventType", eventType);

        final Account finalAccount = account;
        // Uses a service built for this account, not the shared INSTANCE. Work runs on io and
        // callbacks run on the main thread. The request is not tied to the screen, so a logout
        // completes after the screen is destroyed.
        ApiClient.createApiService(account).pushDevice(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<BaseResult>() {
                    // For event types other than 3 the outcome is dropped, as this method has no
                    // listener to report it to.
                    @Override
                    protected void onFailure(CustomException e) {
                        //如果是注销，即使服务端出现异常也需要删除account
                        if (3 == eventType) {
                            AccountStore.removeAccount(finalAccount);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult discoveryStatusResult) {
                        //如果是注销，删除account
                        if (3 == eventType) {
                            AccountStore.removeAccount(finalAccount);
                        }
                    }
                });
    }

    /**
     * A null listener is allowed: the request still runs and its result is discarded.
     */
    public void getPopImapConfig(final OnNetResultListener<PopImapConfig> listener){
        // Built from the shared INSTANCE service, unlike pushDevice, which builds one for its
        // account.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getPopImapConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<PopImapConfig>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if(listener!=null){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(PopImapConfig discoveryStatusResult) {
                        if(listener!=null){
                            listener.onSuccess(discoveryStatusResult);
                        }
                    }
                }));
    }

    /**
     * 获取广告详情
     * @param advLocation 广告位置
     */
    public <T> void getAdvertisementInfo(int advLocation, final OnNetResultListener<AdvertisementResult> onNetResultListener) {
        // advLocation is sent unchanged; both outcomes go to the listener only when it is
        // non-null.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getAdvertisement(advLocation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<AdvertisementResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (onNetResultListener != null)
                            onNetResultListener.onFailure(e);
                    }

                    @Override
                    protected void onSuccess(AdvertisementResult advInfoResult) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(advInfoResult);
                        }
                    }
                }));
    }

    /**
     * 保持ssid
     */
    public void heartBeatSsid(final OnNetResultListener<BaseResult> onNetResultListener) {
        // Sends a request with no arguments and forwards the BaseResult unchanged, without
        // checking isOk.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().heartBeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                }));
    }


    /**
     * 获取日历组
     */
    public void getCalendarGroups(final OnNetResultListener<CalendarListResult> onNetResultListener) {
        // Unlike the methods above, the listener is called without a null check, so callers must
        // pass one.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().retrieveAllInit()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<CalendarListResult>() {
                    @Override
                    protected void onSuccess(CalendarListResult discoveryStatusResult) {
                        // A response that is not ok, or is ok with a null var, reaches neither
                        // listener method. For example, isOk false leaves the caller with no
                        // callback at all.
                        if (discoveryStatusResult.isOk() && discoveryStatusResult.var != null) {
                            onNetResultListener.onSuccess(discoveryStatusResult);
                        }
                    }

                    // Failures are passed on to the listener.
                    @Override
                    protected void onFailure(CustomException e) {
                        onNetResultListener.onFailure(e);
                    }
                }));
    }

    /**
     * 获取日历事件
     */
    public void getCalendarEvents(Map body, final OnNetResultListener<EventListResult> onNetResultListener) {
        // body is a raw Map converted by RequestBodyUtil; this method sends only the keys the
        // caller supplies.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getEventsByDate(RequestBodyUtil.getBody(body))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(new ResultCallback<EventListResult>() {
                    @Override
                    protected void onSuccess(EventListResult discoveryStatusResult) {
                        // Same filter as the calendar groups request: only ok results with a
                        // non-null var reach the listener, and others get no callback.
                        if (discoveryStatusResult.isOk() && discoveryStatusResult.var != null) {
                            onNetResultListener.onSuccess(discoveryStatusResult);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        onNetResultListener.onFailure(e);
                    }
                }));
    }
}
