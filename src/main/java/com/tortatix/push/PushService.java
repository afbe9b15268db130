/*
 * The push SDK's public operations: set app and game info, open and close push, look up the device
 * id and push app id, switch debug logging, register a notification click listener, and release
 * state through destroy.
 */
package com.tortatix.push;

import android.app.Activity;
import android.content.Context;

import com.tortatix.push.bean.GameInfo;

public interface PushService {
    /**
     * 关闭Push
     * @param context   上下文
     * @param callBack  关闭Push结果通知
     */
    void closePush(Context context, PushAgent.OnPushCloseCallBack callBack);

    /**
     * 在onDestroy()生命周期中调用本方法
     */
    void  destroy();

    /**
     * Returns an empty string rather than throwing when lookup fails.
     */
    String getDeviceId();

    String getPushAppId(Context context);


    void initAppInfo(String appId, String appKey);

    void initGameInfo(GameInfo.Builder builder);

    void openPush(Activity activity, PushAgent.OnPushOpenCallBack callBack);

    void setDebugMode(boolean debug);

    void setPushSDKNotificationClickListener(PushAgent.PushSDKNotificationClickListener clickListener);

}
