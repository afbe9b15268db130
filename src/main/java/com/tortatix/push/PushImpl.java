/*
 * Implements PushService on top of the PushManager singleton, PreferencesManager, ApiClient and
 * Logger, keeping only an application context of its own. The constructor stores that context and
 * turns on logging when the device reports the debug tag. closePush needs a stored token and asks
 * the server to close push; only a successful reply clears the saved game info and token and
 * resets PushManager's debug flag. initGameInfo validates the builder, skips a save when the data
 * equals the cached upload, and may then set up certificates.
 */
package com.tortatix.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.config.ApiClient;
import com.tortatix.push.config.ResultCallback;
import com.tortatix.push.manager.CertificateManager;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.util.DeviceInfoUtil;
import com.tortatix.push.util.Logger;

import java.util.List;

class PushImpl implements PushService {
    /**
     * Set from the constructor, replaced by setContext and set to null by destroy; getDeviceId,
     * initGameInfo and setDebugMode all read it.
     */
    private Context context;

    public PushImpl(Activity activity) {
        // Keeping the application context rather than the activity means this object does not hold
        // on to the Activity.
        this.context = activity.getApplicationContext();
        Logger.setContext(context);
        // The tag is checked on the activity here, and setDebugMode then checks it again on the
        // stored context; Logger ends up in debug mode either way.
        if (hasDebugTag(activity)) {
            setDebugMode(true);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void closePush(final Context context, final PushAgent.OnPushCloseCallBack callback) {
        // Reads the token through the context argument, not the stored field. An empty or null
        // token fails at once with PLATFORM_FAILED (0) and sends no request.
        final String token = PreferencesManager.getInstance().getToken(context);
        if (TextUtils.isEmpty(token)) {
            Logger.error("push token is null");
            callback.closeFail(ResponseCode.PLATFORM_FAILED);
            return;
        }

        // The stored push system type and the token are sent together; the reply reaches one of
        // the two callback methods below.
        ApiClient.getInstance(context.getApplicationContext())
                .closePush(PreferencesManager.getInstance().getPushSystemType(context.getApplicationContext()),
                        token, new ResultCallback<String>() {


            @Override
            public void onSuccess(StandardBaseResult<String> response) {
                // Once the token is reset to "", a second closePush stops at the empty-token
                // check. Logger's own debug flag is left unchanged.
                Logger.log("---PushImpl---close push success");
                // 清理掉GameInfo
                PushManager.getInstance().saveGameInfo(context, null);
                // 清理掉Token
                PreferencesManager.getInstance().setToken(context, "");
                // 关闭debug开关
                PushManager.getInstance().setDebugMode(false);
                callback.closeSuccess();
            }

            @Override
            public void onFail(StandardBaseResult<String> response) {
                Logger.error("---PushImpl---close push failed " + response.getMessage());
                // The server's code is passed to the caller unchanged. Nothing stored is cleared
                // on failure.
                callback.closeFail(response.getCode());
            }
        });
    }

    @Override
    public void destroy() {
        // After this, getDeviceId returns "" because getDeviceInfo throws on a null context.
        context = null;
    }

    @Override
    public String getDeviceId() {
        // Stays "" when any exception is thrown below.
        String deviceId = "";
        try {
            // Uses PushManager's cached DeviceInfo, which throws IllegalArgumentException on a
            // null context; the catch below turns that into "".
            DeviceInfo deviceInfo = PushManager.getInstance().getDeviceInfo(context);
            Logger.log("---PushImpl---deviceInfo = " + (deviceInfo == null ? "deviceInfo is NULL" : deviceInfo.getDeviceId()));
            // With no stored device info, the id is computed on the spot by DeviceInfoUtil and is
            // not saved.
            if (deviceInfo == null) {
                deviceId = DeviceInfoUtil.getDeviceId(context);
            } else {
                deviceId = deviceInfo.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    @Override
    public String getPushAppId(Context context) {
        // Returns "" when PushManager has no AppInfo, either cached or stored.
        AppInfo info = PushManager.getInstance().getAppInfo(context);
        return info != null ? info.getAppClientId() : "";
    }

    @Override
    public void initAppInfo(String appId, String appKey) {
        // Held only in the singleton's memory; this method does not persist them.
        PushManager.getInstance().setAppId(appId);
        PushManager.getInstance().setAppKey(appKey);
        Logger.log("appId:" + appId);
        // 不在日志中输出appKey明文
        Logger.log("appKey:" + (TextUtils.isEmpty(appKey) ? appKey : "***"));
    }

    @Override
    public void initGameInfo(GameInfo.Builder builder) {
        // 数据有效性验证
        if (builder == null || TextUtils.isEmpty(builder.build().getRoleId()) ||
                TextUtils.isEmpty(builder.build().getUserId()) ||
                builder.build().getServerId() == 0) {
            // Reached when the builder is null, the role or user id is empty, or the server id is
            // 0. Nothing is saved in that case.
            Logger.error("---PushImpl---initGameInfo failed, because uid, serverid or roleid is null");
            return;
        }

        // 从缓存取GameInfo
        GameInfo oldGameInfo = PreferencesManager.getInstance().getUploadGameInfo(context);
        // 本次GameInfo和缓存中相同
        if (builder.build().equals(oldGameInfo)) {
            // Relies on GameInfo.equals; a null cache entry never matches a built GameInfo.
            Logger.log("---PushImpl---User info in cache, they are same, no need to update");
            return;
        }

        // 更新GameInfo
        boolean saveResult = PushManager.getInstance().saveGameInfo(context, builder.build());
        // saveResult is whatever PreferencesManager.setGameInfo returns.
        Logger.log("---PushImpl---" + "initGameInfo result = " + saveResult);
        // Certificate setup runs only when saving succeeded and PushManager's debug flag is set.
        // That flag is separate from Logger's.
        if (saveResult && PushManager.getInstance().isDebugMode()) {
            CertificateManager.getInstance().init(context);
        }
    }

    @Override
    public void openPush(Activity activity, PushAgent.OnPushOpenCallBack callBack) {
        // A new helper is made for each call, so no open state is kept in this class.
        OpenPushAssist assist = new OpenPushAssist();
        assist.openPush(activity, callBack);
    }

    /**
     * Changes only Logger and never PushManager's debug flag. While the device tag is present,
     * passing false cannot turn logging off.
     */
    @Override
    public void setDebugMode(boolean debug) {
        // Reads the stored context field, not the activity passed to the constructor.
        if (hasDebugTag(context)) {
            Logger.setDebug(true);
        } else {
            Logger.setDebug(debug);
        }
    }

    @Override
    public void setPushSDKNotificationClickListener(PushAgent.PushSDKNotificationClickListener clickListener) {
        // Replaces any earlier listener on the singleton; it applies process-wide.
        PushManager.getInstance().setClickListener(clickListener);
    }

    private boolean hasDebugTag(Context context) {
        // Succeeds only on an exact, case-sensitive match of the fixed tag string; any other
        // entries are ignored.
        List<String> keywords = DeviceInfoUtil.getDebugTags(context);
        if (keywords.isEmpty()) {
            return false;
        }
        for (String string : keywords) {
            if ("wpsdkpushsdkdebugtrue".equals(string)) {
                return true;
            }
        }
        return false;
    }
}
