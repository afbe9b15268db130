package com.tortatix.lib.base.push;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.tortatix.lib.base.cache.KeyConstant;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.PushConfig;
import com.tortatix.lib.base.model.common.PushMsg;
import com.tortatix.push.PushAgent;

public class WMPush {
    public static final String TAG = "WMPush";

    //应用id
    private static final String APP_ID = "YOUR_APP_ID";
    //应用密钥
    private static final String APP_KEY = "YOUR_APP_KEY";
    //设备id
    private static String mDeviceID;
    private static PushAgent mPushAgent;

    /**
     * 用于进行初始化; onOpened runs once push is open and the device id is saved.
     */
    public static void init(Activity mAct, Runnable onOpened) {
        // Skips only when both the agent and a device ID exist, so calling init again after a
        // failed or unfinished open repeats the setup. A cached ID loaded by getPushDeviceID also
        // counts here.
        if (mPushAgent != null && !TextUtils.isEmpty(mDeviceID)) {
            return;
        }
        mPushAgent = PushAgent.getInstance(mAct);
        //初始化相关数据
        mPushAgent.initAppInfo(APP_ID, APP_KEY);
        mPushAgent.setDebugMode(false);
        //对通道进行打开
        mPushAgent.openPush(mAct, new PushAgent.OnPushOpenCallBack() {
            @Override
            public void openSuccess() {
                //打开成功 获取device id
                mDeviceID = mPushAgent.getDeviceId();
                //保存到本地
                WMKV.setString(KeyConstant.KV_PUSH_DEVICE_ID, mDeviceID);
                Log.v(TAG,"open success,deviceID:"+mDeviceID);
                onOpened.run();
            }

            @Override
            public void openFail(int i) {
                //打开错误
                Log.v(TAG,"open failed");
            }
        });
        //通知点击回调
        mPushAgent.setPushSDKNotificationClickListener((context, map) -> {
            Log.w(TAG,"map==>"+String.valueOf(map));
            if(map!=null){
                // Both msgId and data must be present; otherwise the pending message stays as it is.
                // data is the PushMsg as JSON; MainActivity opens it on its next refresh.
                if(map.get("msgId")!=null && map.get("data")!=null){
                    PushConfig.setPushMessage(new Gson().fromJson(String.valueOf(map.get("data")), PushMsg.class));
                }
            }
        });
    }

    /**
     * 获取设备id
     */
    public static String getPushDeviceID() {
        //先从本地缓存读取
        mDeviceID = WMKV.getString(KeyConstant.KV_PUSH_DEVICE_ID, "");
        // Never returns null; an empty cache yields "".
        if (!TextUtils.isEmpty(mDeviceID)) {
            return mDeviceID;
        }
        //暂无设备id 返回空
        return "";
    }

    /**
     * Lets the SDK drop the screen's context; a later init gives it one again.
     */
    public static void destroy() {
        if (mPushAgent != null) {
            mPushAgent.destroy();
            mPushAgent = null;
        }
    }
}
