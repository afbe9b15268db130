/*
 * Bridges the device-id step and the certificate step of opening push. Once a device id arrives,
 * it asks CertificateManager to map the caller's appId and appKey, and the inner MappingHandler
 * decides which credentials to keep. Every branch either ends in openFail with
 * PUSH_OPEN_FAIL_APPID_INVALID or runs uploadDeviceInfo and then the owning OpenPushAssist's
 * pullCertificate, always in that order.
 */
package com.tortatix.push;

import android.app.Activity;
import android.text.TextUtils;

import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.MappingBean;
import com.tortatix.push.config.JsonUtil;
import com.tortatix.push.manager.CertificateManager;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.util.CryptoUtil;
import com.tortatix.push.util.Logger;

class AppMappingFetcher implements OpenPushAssist.DeviceIdCallback {
    /**
     * These fields hold the arguments of one openPush call, so the asynchronous mapping result can
     * reuse the same activity, credentials and callback.
     */
    final OpenPushAssist owner;
    final Activity activity;
    final String appId;
    final String appKey;
    final PushAgent.OnPushOpenCallBack callback;

    AppMappingFetcher(OpenPushAssist owner, Activity activity, String appId, String appKey, PushAgent.OnPushOpenCallBack callback) {
        this.owner = owner;
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.callback = callback;
    }

    /**
     * The device id argument is not used here; its arrival only starts the mapping request.
     */
    @Override
    public void onDeviceId(String deviceId) {
        CertificateManager.getInstance().getMapping(activity, appId, appKey,
                new MappingHandler(this));
    }

    class MappingHandler implements PushManager.StatusCallback {
        final AppMappingFetcher fetcher;

        MappingHandler(AppMappingFetcher fetcher) {
            this.fetcher = fetcher;
        }

        @Override
        public void onMessage(String result) {
            MappingBean mappingBean = JsonUtil.fromJson(result, MappingBean.class);
            // A null bean is taken as no mapping. The open flow still continues with the caller's
            // own appId and appKey, saved with the host package name.
            if (mappingBean == null) {
                Logger.debug("---OpenPushAssist---result is null,appID maybe push");
                //不做任何操作，使用旧的appid、appkey
                PushManager.getInstance().saveAppInfo(fetcher.activity, fetcher.appId, fetcher.appKey, fetcher.activity.getPackageName());
                OpenPushAssist.uploadDeviceInfo(fetcher.activity);
                fetcher.owner.pullCertificate(fetcher.activity, fetcher.callback);
            } else {
                // Missing either mapped field counts as an incomplete mapping. The cache check
                // below uses &&, so a cache with only one of id or secret still proceeds: a cached
                // client id "a" with an empty secret goes on to upload and pullCertificate.
                if (TextUtils.isEmpty(mappingBean.getPushAppId()) || TextUtils.isEmpty(mappingBean.getPushAppKey())) {
                    Logger.debug("---OpenPushAssist---result is not null,but appid is null");
                    AppInfo initAppInfo = PreferencesManager.getInstance().getAppInfo(fetcher.activity);
                    if (TextUtils.isEmpty(initAppInfo.getAppClientId()) && TextUtils.isEmpty(initAppInfo.getAppClientSecret())) {
                        Logger.debug("---OpenPushAssist---cache appID appkey is null");
                        fetcher.callback.openFail(ResponseCode.PUSH_OPEN_FAIL_APPID_INVALID);
                    } else {
                        //校验失败，用旧的appid、appkey
                        OpenPushAssist.uploadDeviceInfo(fetcher.activity);
                        fetcher.owner.pullCertificate(fetcher.activity, fetcher.callback);
                    }
                } else {
                    // The mapped id is saved together with the mapped key after
                    // CryptoUtil.decrypt, which receives both the caller's original appKey and the
                    // mapped key.
                    PushManager.getInstance().saveAppInfo(fetcher.activity, mappingBean.getPushAppId(),
                            CryptoUtil.decrypt(fetcher.appKey,
                                    mappingBean.getPushAppKey()),
                            fetcher.activity.getPackageName());
                    OpenPushAssist.uploadDeviceInfo(fetcher.activity);
                    fetcher.owner.pullCertificate(fetcher.activity, fetcher.callback);
                }
            }
        }

        @Override
        public void onError(int code) {
            Logger.debug("---OpenPushAssist---mapping fail：" + code);
            AppInfo initAppInfo = PreferencesManager.getInstance().getAppInfo(fetcher.activity);
            if (TextUtils.isEmpty(initAppInfo.getAppClientId()) && TextUtils.isEmpty(initAppInfo.getAppClientSecret())) {
                Logger.debug("---OpenPushAssist---cache appID appkey is null");
                fetcher.callback.openFail(ResponseCode.PUSH_OPEN_FAIL_APPID_INVALID);
            } else {
                OpenPushAssist.uploadDeviceInfo(fetcher.activity);
                fetcher.owner.pullCertificate(fetcher.activity, fetcher.callback);
            }
        }
    }
}
