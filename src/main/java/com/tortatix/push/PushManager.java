/*
 * Process-wide singleton that holds the app id and key, the click and open listeners, a debug
 * flag, and lazily loaded AppInfo and DeviceInfo caches backed by PreferencesManager. The getters
 * for app and device info read preferences once and keep any non-null result. The save methods
 * change the cached object and then persist it. Game info is not cached here and goes straight to
 * preferences. Several callback interfaces are declared as nested types.
 */
package com.tortatix.push;

import android.content.Context;

import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.manager.PreferencesManager;

/**
 * 单例的通知管理者，保存每次上报的游戏{@link com.tortatix.push.bean.GameInfo}
 */
public class PushManager {

    /**
     * The app id and key are set through initAppInfo and kept in memory only.
     */
    private String appId;
    private String appKey;

    private PushAgent.PushSDKNotificationClickListener clickListener;
    private PushAgent.OnPushOpenCallBack openCallBack;
    /**
     * Separate from Logger's debug flag; a successful closePush sets it back to false, and
     * initGameInfo reads it.
     */
    private boolean debugMode = false;

    /**
     * The JVM creates the holder's instance on the first getInstance call, and class
     * initialization makes that creation happen only once.
     */
    static class InstanceHolder {
        private final static PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return InstanceHolder.instance;
    }


    public interface StatusCallback {
        void onError(int msgResId);
        void onMessage(String message);
    }

    public interface KeyValueCallback {
        void onResult(String key, String value);
        void onCode(int code);
    }

    public interface LoginCallback {
        void onSuccess();

        void onFail(int msgResId);
    }

    public interface LogoutCallback {
        void onSuccess();

        void onFail(int msgResId);
    }

    public interface PayCallback {
        void onDone();

        void onCodeFail(int code);
    }

    public interface ExitCallback {
        void onExit();

        void onExitFail(int msgResId);
    }

    /**
     * A lazy cache: null until getAppInfo loads it or saveAppInfo creates it.
     */
    private AppInfo appInfo;

    /**
     * Filled in the same way by getDeviceInfo or saveDeviceInfo.
     */
    private DeviceInfo deviceInfo;
    private AbstractPushClient baseListener;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }

    public String getAppKey() {
        return appKey;
    }

    public PushAgent.PushSDKNotificationClickListener getClickListener() {
        return clickListener;
    }

    public PushAgent.OnPushOpenCallBack getOpenCallBack() {
        return openCallBack;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setOpenCallBack(PushAgent.OnPushOpenCallBack openCallBack) {
        this.openCallBack = openCallBack;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public AbstractPushClient getBaseListener() {
        return baseListener;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        // A null context throws even when a value is already cached.
        if (context != null) {
            if (deviceInfo == null) {
                // A null read leaves the cache empty, so preferences are read again on the next
                // call.
                deviceInfo = PreferencesManager.getInstance().getDeviceInfo(context);
            }
        } else {
            throw new IllegalArgumentException("getDeviceInfo's context is null");
        }
        return deviceInfo;
    }

    public void setBaseListener(AbstractPushClient baseListener) {
        this.baseListener = baseListener;
    }

    public void setClickListener(PushAgent.PushSDKNotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Updates the cached object in place, so getDeviceInfo sees the new values without rereading.
     * It also persists on every call.
     */
    public void saveDeviceInfo(Context context, String deviceId,
                               String deviceName, String sysVersion, String resolution) {
        // If nothing was loaded first, a new object is created and overwrites the stored record.
        // All four fields are set anyway, so nothing is lost.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setSysVersion(sysVersion);
        deviceInfo.setResolution(resolution);
        PreferencesManager.getInstance().setDeviceInfo(context, deviceInfo);
    }

    public void saveAppInfo(Context context, String appClientId, String appClientSecret, String packageName) {
        // Follows the same pattern as saveDeviceInfo: create if needed, set all fields, then
        // persist.
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppClientId(appClientId);
        appInfo.setAppClientSecret(appClientSecret);
        appInfo.setPackageName(packageName);
        PreferencesManager.getInstance().setAppInfo(context, appInfo);
    }

    /**
     * Unlike getDeviceInfo, there is no null-context check here. A null result is looked up again
     * on the next call.
     */
    public AppInfo getAppInfo(Context context) {
        if (appInfo == null) {
            appInfo = PreferencesManager.getInstance().getAppInfo(context);
        }
        return appInfo;
    }

    public boolean saveGameInfo(Context context, GameInfo gameInfo) {
        // Passing null is how closePush clears the saved game info; the boolean comes from
        // PreferencesManager unchanged.
        return PreferencesManager.getInstance().setGameInfo(context, gameInfo);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
