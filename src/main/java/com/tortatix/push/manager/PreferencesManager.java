/*
 * Keeps the SDK's persistent state in one private SharedPreferences file, which each call looks up
 * again through sp(context). Objects are stored as JSON strings through JsonUtil and parsed back
 * on read. A missing or unparseable value therefore reads as null, which some getters replace with
 * an empty object or list. Writes go out with apply, asynchronously, except setGameInfo, which
 * commits so it can report whether the write worked.
 */
package com.tortatix.push.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimemex.google.gson.reflect.TypeToken;
import com.tortatix.push.Constants;
import com.tortatix.push.bean.AppInfo;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.DeviceInfo;
import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.config.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's stored state in its own preferences file ({@link Constants#PREFERENCE_DATA}): app,
 * device and game info as JSON, the vendor token and channel type, and the certificates last
 * pulled.
 */
public class PreferencesManager {
    /**
     * These three keys belong to this class alone; the Constants keys name entries in the same
     * file that other classes use too, as DeviceInfoUtil does with PREFERENCE_DEVICE_ID.
     */
    private static final String KEY_TOKEN = "push_preference_token";
    private static final String KEY_INIT_DEVICE_INFO = "onepush_preference_init_device_info";
    private static final String KEY_CERT_INFO = "onepush_preference_cert_info";

    private static final PreferencesManager INSTANCE = new PreferencesManager();

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    /**
     * Android caches the preferences object per file name, so looking it up on every call is
     * cheap, and any Context of the app reaches the same file.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_DATA, Context.MODE_PRIVATE);
    }

    public String getToken(Context context) {
        // "" when no token is stored.
        return sp(context).getString(KEY_TOKEN, "");
    }

    public void setToken(Context context, String token) {
        sp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public int getPushSystemType(Context context) {
        // 0 until a channel type is stored.
        return sp(context).getInt(Constants.PREFERENCE_PUSH_SYSTEM_TYPE, 0);
    }

    public void setPushSystemType(Context context, int type) {
        sp(context).edit().putInt(Constants.PREFERENCE_PUSH_SYSTEM_TYPE, type).apply();
    }

    /**
     * Never null: an empty info when none is stored.
     */
    public AppInfo getAppInfo(Context context) {
        // The default "" makes fromJson return null without parsing; that case and corrupt JSON
        // both become a fresh AppInfo.
        AppInfo info = JsonUtil.fromJson(sp(context).getString(Constants.PREFERENCE_APP_INFO, ""), AppInfo.class);
        return info == null ? new AppInfo() : info;
    }

    public void setAppInfo(Context context, AppInfo info) {
        sp(context).edit().putString(Constants.PREFERENCE_APP_INFO, JsonUtil.toJson(info)).apply();
    }

    /**
     * Null when none is stored.
     */
    public DeviceInfo getDeviceInfo(Context context) {
        // Unlike getAppInfo, null passes through; CertificateManager.uploadDeviceInfo substitutes
        // an empty DeviceInfo itself.
        return JsonUtil.fromJson(sp(context).getString(Constants.PREFERENCE_DEVICE_INFO, ""), DeviceInfo.class);
    }

    public void setDeviceInfo(Context context, DeviceInfo info) {
        sp(context).edit().putString(Constants.PREFERENCE_DEVICE_INFO, JsonUtil.toJson(info)).apply();
    }

    /**
     * The device info last uploaded; never null (an empty info before the first upload).
     */
    public DeviceInfo getInitDeviceInfo(Context context) {
        // Kept under its own key, apart from PREFERENCE_DEVICE_INFO, so writing one snapshot
        // leaves the other unchanged.
        DeviceInfo info = JsonUtil.fromJson(sp(context).getString(KEY_INIT_DEVICE_INFO, ""), DeviceInfo.class);
        return info == null ? new DeviceInfo() : info;
    }

    public void setInitDeviceInfo(Context context, DeviceInfo info) {
        sp(context).edit().putString(KEY_INIT_DEVICE_INFO, JsonUtil.toJson(info)).apply();
    }

    public GameInfo getUploadGameInfo(Context context) {
        // May return null; CertificateManager.init skips its report in that case.
        return JsonUtil.fromJson(sp(context).getString(Constants.PREFERENCE_GAME_INFO, ""), GameInfo.class);
    }

    /**
     * Null removes the stored info. Returns whether it was written.
     */
    public boolean setGameInfo(Context context, GameInfo info) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (info == null) {
            editor.remove(Constants.PREFERENCE_GAME_INFO);
        } else {
            editor.putString(Constants.PREFERENCE_GAME_INFO, JsonUtil.toJson(info));
        }
        // commit writes synchronously and returns false when the write fails; it blocks the
        // calling thread until the disk write ends.
        return editor.commit();
    }

    /**
     * Never null: an empty list before the first pull.
     */
    public List<CertificateInfo> getPushCertInfo(Context context) {
        // The TypeToken subclass keeps the element type, so Gson builds CertificateInfo objects
        // and not generic maps.
        List<CertificateInfo> list = JsonUtil.fromJson(sp(context).getString(KEY_CERT_INFO, ""),
                new TypeToken<List<CertificateInfo>>() {
                }.getType());
        return list == null ? new ArrayList<CertificateInfo>() : list;
    }

    public void setPushCertInfo(Context context, List<CertificateInfo> list) {
        // Replaces the whole stored list in the order given, so entry 0 stays the channel's own
        // certificate.
        sp(context).edit().putString(KEY_CERT_INFO, JsonUtil.toJson(list)).apply();
    }
}
