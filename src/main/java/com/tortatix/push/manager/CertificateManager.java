/*
 * Talks to the push server through the shared ApiClient and turns each answer into the host
 * callback passed in. Each method builds its request, either a parameter map or a DeviceInfo,
 * posts it to one ApiUrls endpoint, and maps success to the callback's success method and failure
 * to its code method. pullCertificate writes what it receives through PreferencesManager, and init
 * reads from the same store. So the certificates kept here are what getPushCertInfo returns later,
 * and init reports only game info that was stored before.
 */
package com.tortatix.push.manager;

import android.app.Activity;
import android.content.Context;

import com.brimemex.google.gson.reflect.TypeToken;
import com.tortatix.push.PushManager;
import com.tortatix.push.ResponseCode;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.config.ApiClient;
import com.tortatix.push.config.ApiUrls;
import com.tortatix.push.config.JsonUtil;
import com.tortatix.push.config.ResultCallback;
import com.tortatix.push.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's exchanges with the push server around opening push: the app mapping, the vendor
 * certificates, device and game info, and the message receipts.
 */
public class CertificateManager {
    /**
     * Built eagerly, and the class has no instance fields, so the one instance can be shared
     * between threads without coordination.
     */
    private static final CertificateManager INSTANCE = new CertificateManager();

    public static CertificateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the host's appId to the push app; onMessage gets the mapping as JSON
     * ({@link com.tortatix.push.bean.MappingBean}), the pushAppKey encrypted with appKey.
     */
    public void getMapping(Activity activity, String appId, String appKey, final PushManager.StatusCallback callback) {
        // Only appId goes to the server; the returned data string is handed on unparsed, so any
        // decryption of pushAppKey happens in the callback.
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        ApiClient.getInstance(activity).post(ApiUrls.mappingIdUrl, params, new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                callback.onMessage(result.getData());
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                // Only the code reaches the host; the message and data of the failed result are
                // dropped.
                callback.onError(result.getCode());
            }
        });
    }

    public void uploadDeviceInfo(Activity activity, final PushManager.LogoutCallback callback) {
        // Null before any device info was stored; an empty DeviceInfo is uploaded then instead of
        // passing null to the client.
        DeviceInfo info = PreferencesManager.getInstance().getDeviceInfo(activity);
        ApiClient.getInstance(activity).uploadDeviceInfo(info == null ? new DeviceInfo() : info, new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                callback.onSuccess();
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                callback.onFail(result.getCode());
            }
        });
    }

    /**
     * Pulls the vendor certificates of the push app for this channel type and keeps them: the
     * first is the channel's own, the second MiPush's (the fallback). onResult gets the first;
     * onCode the server's code, 1023 when the app has no push config.
     */
    public void pullCertificate(final Activity activity, int pushType, final PushManager.KeyValueCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The server answers with a JSON array of certificates in the data string.
        params.put("pushType", pushType);
        ApiClient.getInstance(activity).post(ApiUrls.configPullUrl, params, new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                // Parsing through JsonUtil turns empty or malformed data into null instead of
                // throwing inside the callback.
                List<CertificateInfo> list = JsonUtil.fromJson(result.getData(),
                        new TypeToken<List<CertificateInfo>>() {
                        }.getType());
                // A successful response with unparseable data or an empty array reaches the host
                // through onCode and not onResult, and nothing is stored, so the list kept before
                // stays in place.
                if (list == null || list.isEmpty()) {
                    callback.onCode(ResponseCode.PUSH_CONFIG_INFO_NOT_EXISTS);
                    return;
                }
                // The whole list is stored before onResult runs, so code reacting to it can
                // already read the fallback from getPushCertInfo. For example, with [own, MiPush]
                // both entries are kept and onResult gets entry 0's XM id and key.
                PreferencesManager.getInstance().setPushCertInfo(activity, list);
                callback.onResult(list.get(0).getXmAppId(), list.get(0).getXmAppKey());
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                callback.onCode(result.getCode());
            }
        });
    }

    /**
     * Reports the stored game info with this device's token, so the server can push to that user
     * and role.
     */
    public void init(Context context) {
        // JsonUtil yields null when no game info is stored or it cannot be parsed; then no request
        // is made.
        GameInfo gameInfo = PreferencesManager.getInstance().getUploadGameInfo(context);
        if (gameInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The token reads "" until one has been stored, and it is sent as it is.
        params.put("token", PreferencesManager.getInstance().getToken(context));
        params.put("userId", gameInfo.getUserId());
        params.put("roleId", gameInfo.getRoleId());
        params.put("serverId", gameInfo.getServerId());
        // The result is only logged; the caller gets no signal and there is no retry.
        ApiClient.getInstance(context).post(ApiUrls.stateUpdateUrl, params, new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                Logger.debug("---CertificateManager---game info reported");
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                Logger.error("---CertificateManager---game info not reported: " + result.getCode());
            }
        });
    }

    public void sendClickReceipt(Context context, Map<String, String> params, final PushManager.PayCallback callback) {
        // post takes Object values, so the string map is copied into a new map; changes made to
        // that copy do not reach the caller's map.
        ApiClient.getInstance(context).post(ApiUrls.msgClickUrl, new HashMap<String, Object>(params), new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                // The click receipt reports through PayCallback: onDone on success, onCodeFail
                // with the server's code on failure.
                callback.onDone();
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                callback.onCodeFail(result.getCode());
            }
        });
    }

    public void sendArrivedReceipt(Context context, Map<String, String> params, final PushManager.ExitCallback callback) {
        // Same flow as the click receipt, but posted to msgReceiptUrl and reported through
        // ExitCallback.
        ApiClient.getInstance(context).post(ApiUrls.msgReceiptUrl, new HashMap<String, Object>(params), new ResultCallback<String>() {
            @Override
            public void onSuccess(StandardBaseResult<String> result) {
                callback.onExit();
            }

            @Override
            public void onFail(StandardBaseResult<String> result) {
                callback.onExitFail(result.getCode());
            }
        });
    }
}
