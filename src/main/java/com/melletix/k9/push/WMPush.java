package com.melletix.k9.push;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.example.baselib.sp.SharedPreferencesUtils;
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
    // 消息数据
    public static String msgData = "";

    /**
     * 用于进行初始化
     */
    public static void init(Activity mAct) {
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
                SharedPreferencesUtils.getInstance().put("sp_device_id",mDeviceID);
                Log.v(TAG,"open success,deviceID:"+mDeviceID);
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
                // Both msgId and data must be present; otherwise msgData keeps its previous value.
                if(map.get("msgId")!=null && map.get("data")!=null){
                    msgData = map.get("data");

                }
            }
        });
    }

    /**
     * 获取设备id
     */
    public static String getPushDeviceID() {
        //先从本地缓存读取
        mDeviceID = (String) SharedPreferencesUtils.getInstance().get("sp_device_id", "");
        // Never returns null; an empty cache yields "".
        if (!TextUtils.isEmpty(mDeviceID)) {
            return mDeviceID;
        }
        //暂无设备id 返回空
        return "";
    }


}
