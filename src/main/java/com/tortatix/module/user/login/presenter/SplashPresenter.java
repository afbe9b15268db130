/*
 * Issues the splash-stage HTTP calls: account meta info, mobile meta info, a version check and an
 * advertisement lookup. Each call runs on the io scheduler, delivers its callback on the Android
 * main thread, and adds its subscription to the CompositeDisposable passed in, so the owner can
 * cancel them all at once. Results and failures reach the listener unchanged and are dropped when
 * it is null.
 */
package com.tortatix.module.user.login.presenter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.MobileMetaResult;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.util.DeviceUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SplashPresenter {
    protected CompositeDisposable mCompositeSubscription;

    public SplashPresenter(CompositeDisposable compositeSubscription) {
        mCompositeSubscription = compositeSubscription;
    }

    //获取用户及注册元信息
    public <T> void getMetaInfo(@NonNull Account account, OnNetResultListener<MetaInfoResult> listener) {
        // Sets two flags in the body to ask for both user and registration info. The service is
        // built for the given account, whereas the other three methods use the shared service from
        // getApiService.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("userInfo", true);
        bodyMap.put("regInfo", true);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getMetaInfo(RequestBodyUtil.getBody(bodyMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MetaInfoResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MetaInfoResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    public <T> void getMobileMetaInfo(OnNetResultListener<MobileMetaResult> listener) {
        Map<String, Object> bodyMap = new HashMap<>();
        // An empty map is sent as the body, so this request carries no parameters of its own.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getMobileMetaInfo(RequestBodyUtil.getBody(bodyMap))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MobileMetaResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MobileMetaResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    //检查APK版本更新
    public <T> void checkUpdate(Context context, OnNetResultListener<VersionResult> listener) {
        // context must be non-null, since getApplicationContext is called on it first. The
        // platform string is fixed as Android and sent with the version name, version code and
        // device id read through the application context.
        Context appContext = context.getApplicationContext();
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().checkVersion("Android",
                DeviceUtil.getVersionName(appContext), DeviceUtil.getVersionCode(appContext), DeviceUtil.getDeviceId(appContext))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<VersionResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(VersionResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }

    //获取广告信息
    public <T> void getAdvertisementInfo(int type, OnNetResultListener<AdvertisementResult> listener) {
        Map<String, Object> bodyMap = new HashMap<>();
        // The advertisement type is passed straight to the service as its only argument, and no
        // request body is sent.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService().getAdvertisement(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<AdvertisementResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(AdvertisementResult object) {
                        if (listener != null) {
                            listener.onSuccess(object);
                        }
                    }
                }));
    }
}
