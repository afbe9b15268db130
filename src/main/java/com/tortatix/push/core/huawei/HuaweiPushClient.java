/*
 * Connects the SDK to Huawei Mobile Services push. isSupported lets the client run only when the
 * HmsInstanceId class is present, HMS Core is recent enough and the EMUI API level is high enough.
 * initialize stores the context and app id, then requests a token in a background task and reports
 * it through notifySuccess or notifyFailure under the REGISTER sub type. setOpenCallback turns
 * push on through HmsMessaging and reports the outcome to the callback.
 */
package com.tortatix.push.core.huawei;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.manifest.ManifestChecker;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.AsyncExecutor;
import com.tortatix.push.util.Logger;

import java.lang.reflect.Method;

/**
 * 华为推送客户端实现
 */
public class HuaweiPushClient extends AbstractPushClient {

    /**
     * Compared with the versionCode of the com.huawei.hwid package; a missing package counts as 0
     * and fails.
     */
    private static int minHmsVersion = 30000000;
    /**
     * Compared with the ro.build.hw_emui_api_level property as read by getEmuiVersion.
     */
    private static int minEmuiVersion = 12;

    public HuaweiPushClient(Context context) {
        super(context);
    }

    /**
     * Reads the appId and context fields, so initialize must set them first. A non-empty token is
     * reported as success. An empty token is reported as failure only at EMUI level 21 or higher;
     * below that nothing is reported from here, and the token can still come in through
     * HmsSupportMessageService.onNewToken. Any exception is reported as a REGISTER failure with
     * its message.
     */
    private void requestToken() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String huaweiToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(huaweiToken)) {
                        Logger.debug("---HuaWeiSupportPushClient---Hms Token from Client");
                        notifySuccess(PushCommand.COMMAND_SUB_TYPE_REGISTER, huaweiToken);
                    } else {
                        if (getEmuiVersion() >= 21) {
                            notifyFailure(PushCommand.COMMAND_SUB_TYPE_REGISTER, "Emui Version = " + getEmuiVersion() + " token is null or empty !!!");
                        }
                    }
                } catch (Exception e) {
                    Logger.error("---HuaWeiSupportPushClient---init Error：" + e.getMessage());
                    notifyFailure(PushCommand.COMMAND_SUB_TYPE_REGISTER, e.getMessage());
                }
            }
        });
    }

    private int getEmuiVersion() {
        // 通过反射调用SystemProperties.get读取ro.build.hw_emui_api_level，失败时返回0
        int emuiVersion = 0;
        try {
            Class mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method mGetMethod = mSystemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            // get is static, so the receiver is ignored; the String array is the argument list and
            // holds the single property name.
            Object object = mGetMethod.invoke(mSystemPropertiesClass, new String[]{"ro.build.hw_emui_api_level"});
            // An empty or non-numeric property value throws here and leaves the result at 0, which
            // isSupported rejects.
            emuiVersion = Integer.parseInt((String) object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    /**
     * Returns 0 when the package is not installed, because NameNotFoundException is caught.
     */
    private int getHmsVersion(Context context){
        PackageManager packageManager = context.getPackageManager();
        int hmsVersion = 0;
        try {
            PackageInfo hms = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if(hms != null){
                hmsVersion = hms.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hmsVersion;
    }

    /**
     * Checks run in order and stop at the first failure. Example: with HMS Core at versionCode
     * 40000300 and EMUI level 21, both minimums are met and the method returns true; with HMS Core
     * absent, the version is 0, which is below 30000000, so it returns false.
     */
    @Override
    public boolean isSupported(Context context) {
        if (!ManifestChecker.isClassPresent(context, "com.huawei.hms.aaid.HmsInstanceId")) {
            Logger.error("---HuaWeiSupportPushClient---HmsInstanceId Not found");
            return false;
        }

        int hmsVersion = getHmsVersion(context);
        if(hmsVersion < minHmsVersion){
            Logger.error("---HuaWeiSupportPushClient---Hms minHmsVersion is" + minHmsVersion + "， current is " + hmsVersion);
            return false;
        }

        int emuiVersion = getEmuiVersion();
        if(emuiVersion < minEmuiVersion){
            Logger.error("---HuaWeiSupportPushClient---Hms minEmuiVersion is" + minEmuiVersion + "， current is " + emuiVersion);
            return false;
        }

        return true;
    }

    /**
     * Context and app id must be stored before requestToken, because its background task reads
     * those fields; appKey is not used.
     */
    @Override
    public void initialize(Context context, String appId, String appKey) {
        Logger.debug("---HuaWeiSupportPushClient---init HuaweiClient");

        this.context = context;
        this.appId = appId;
        requestToken();
    }

    /**
     * No-op; this client registers through the token request made in initialize.
     */
    @Override
    public void register(String azUserId) {
    }

    /**
     * Besides setting a callback, this turns push on. The callback runs when the HMS task
     * completes, and openFail receives RESULT_ERROR. With a null callback, push is still turned on
     * but nothing is reported. Uses the context field, which initialize overwrites.
     */
    @Override
    public void setOpenCallback(final OpenCallback callback) {
        Logger.debug("---HuaWeiSupportPushClient---open HuaweiClient...");
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HmsMessaging.getInstance(context)
                        .turnOnPush()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (callback != null) {
                                    if (task.isSuccessful()) {
                                        callback.openSuccess();
                                    } else {
                                        callback.openFail(PushCommand.RESULT_ERROR);
                                    }
                                }
                            }
                        });
            }
        });
    }
}
