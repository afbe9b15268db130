/*
 * Drives opening push from start to end. openPush stores the caller's callback in PushManager,
 * saves device info and hands off to AppMappingFetcher, which calls back into pullCertificate. A
 * certificate with an app id leads to createPushClient, which picks a client class by SDK type and
 * starts it through SupportPushClientAgent; this object then becomes SupportPushReceiver's
 * register listener and gets the token in onRegisterResult. A token is uploaded only when it
 * differs from the stored one, and several failure paths fall back to initMiPush, which uses
 * stored credentials, before reporting openFail.
 */
package com.tortatix.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.SupportPushClientAgent;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.init.InitHandler;
import com.tortatix.push.base.manifest.ManifestChecker;
import com.tortatix.push.base.manifest.SdkType;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.bean.CertificateInfo;
import com.tortatix.push.bean.StandardBaseResult;
import com.tortatix.push.check.DeprecatedConfigChecker;
import com.tortatix.push.config.ApiClient;
import com.tortatix.push.config.ResultCallback;
import com.tortatix.push.core.huawei.HuaweiPushClient;
import com.tortatix.push.core.oppo.OppoSupportPushClient;
import com.tortatix.push.core.vivo.VivoPushSupportClient;
import com.tortatix.push.core.xiaomi.MiPushSupportClient;
import com.tortatix.push.manager.CertificateManager;
import com.tortatix.push.manager.PreferencesManager;
import com.tortatix.push.receiver.SupportPushReceiver;
import com.tortatix.push.util.DeviceInfoUtil;
import com.tortatix.push.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 开启的辅助类
 */
public class OpenPushAssist implements SupportPushReceiver.RegisterListener {

    /**
     * The callback is stored in PushManager first because failures during client start and
     * registration reach it through notifyOpenFail, not through this parameter. The appId and
     * appKey read here are the ones AppMappingFetcher tries to map.
     */
    public void openPush(final Activity activity, final PushAgent.OnPushOpenCallBack callBack) {
        PushManager.getInstance().setOpenCallBack(callBack);
        final String appID = PushManager.getInstance().getAppId();
        final String appKey = PushManager.getInstance().getAppKey();
        //设备信息
        fetchDeviceId(activity, new AppMappingFetcher(this, activity, appID, appKey, callBack));
    }

    /**
     * The upload is skipped when the device info saved at init equals the current device info. A
     * successful upload stores ApiClient.deviceInfo as the new init value, so a later call with
     * unchanged info does nothing. A failed upload is only logged, and the callers go on to
     * pullCertificate without waiting for the result.
     */
    static void uploadDeviceInfo(final Activity activity) {
        if (PreferencesManager.getInstance().getInitDeviceInfo(activity)
                .equals(PreferencesManager.getInstance().getDeviceInfo(activity))) {
            Logger.debug("---OpenPushAssist---Upload DeviceInfo is same as init ,will not upload");
            return;
        }
        CertificateManager.getInstance().uploadDeviceInfo(activity, new PushManager.LogoutCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("---OpenPushAssist---Upload DeviceInfo Success");
                PreferencesManager.getInstance().setInitDeviceInfo(activity, ApiClient.deviceInfo);
            }

            @Override
            public void onFail(int failCode) {
                Logger.error("---OpenPushAssist---Upload DeviceInfo Fail");
            }
        });
    }

    /**
     * Wraps the caller's callback so that the device id, name, system version and resolution are
     * saved to PushManager before the caller's onDeviceId runs.
     */
    private static void fetchDeviceId(final Activity activity, final DeviceIdCallback deviceIDCallBack) {
        DeviceInfoUtil.fetchDeviceId(activity, new DeviceIdCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                String deviceName = DeviceInfoUtil.getDeviceName();
                String versionName = DeviceInfoUtil.getSysVersion();
                String resolution = DeviceInfoUtil.getResolution(activity);
                Logger.error("deviceId = " + deviceId + "\tdeviceName=" + deviceName + "\tsysVersion" + versionName + "\tresolution=" + resolution);
                PushManager.getInstance().saveDeviceInfo(
                        activity,
                        deviceId,
                        deviceName,
                        versionName,
                        resolution);
                deviceIDCallBack.onDeviceId(deviceId);
            }
        });
    }

    /**
     * Maps the SDK type to a client class. Types 3, 4 and 7 pick their own classes; any other
     * value, including the 99 passed by initMiPush, falls to MiPushSupportClient. Only the type-3
     * client and the default client receive appId and appKey.
     */
    private void createPushClient(int pushSDKType, Context context, String appId, String appKey) {
        AbstractPushClient client;
        switch (pushSDKType) {
            case 3://OPPO
                client = new OppoSupportPushClient(context, appId, appKey);
                break;
            case 4://VIVO
                client = new VivoPushSupportClient(context);
                break;
            case 7://华为
                client = new HuaweiPushClient(context);
                break;
            default://小米
                client = new MiPushSupportClient(context, appId, appKey);
                break;
        }
        // The client becomes PushManager's base listener before it starts. onRegisterResult later
        // checks that listener to decide whether a fallback is still possible.
        PushManager.getInstance().setBaseListener(client);
        //保存到偏好设置
        PreferencesManager.getInstance().setPushSystemType(context.getApplicationContext(), pushSDKType);
        // registerPlugins runs on every createPushClient call, fallback calls included. Each time
        // it calls reset on SupportPushClientAgent and then adds a new DeprecatedConfigChecker.
        registerPlugins();
        final AbstractPushClient iSupportPushClient = client;
        SupportPushClientAgent.getInstance().start(context, client, new SupportPushClientAgent.ResultCallback() {
            @Override
            public void onSuccess(PushClient client) {
                startPush(client);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Logger.error("---OpenPushAssist---SDK Check Error: errorCode = " + errorCode + " errorMsg=" + errorMsg);
                // Error 10002 is reported at once, with no fallback, for every client type. Other
                // errors retry through initMiPush unless the failing client is already a
                // MiPushSupportClient; in that case the error code is reported.
                if (errorCode == 10002) {//AndroidManifest校验失败，打印错误信息并返回
                    ManifestChecker.printCheckError(context, errorMsg);
                    Logger.error("---OpenPushAssist---AndroidManifest Check Error: " + errorMsg);
                    notifyOpenFail(errorCode);
                } else {
                    if (!(iSupportPushClient instanceof MiPushSupportClient)) {
                        Logger.error("---OpenPushAssist---Not MiPush Check Error, try init MiPush now ...");
                        initMiPush(context);
                    } else {
                        notifyOpenFail(errorCode);
                    }
                }
            }
        });
    }

    private void registerPlugins() {
        SupportPushClientAgent.getInstance().reset();
        List<InitHandler> plugins = new ArrayList<>();
        DeprecatedConfigChecker deprecatedConfigChecker = new DeprecatedConfigChecker();
        plugins.add(deprecatedConfigChecker);
        SupportPushClientAgent.getInstance().addAgents(plugins);
    }

    /**
     * The register listener is set before setClient, so onRegisterResult is already in place when
     * the client is handed over. A PushClientInitException from setClient becomes openFail with
     * its own code.
     */
    private void startPush(PushClient iSupportPushClient) {
        try {
            SupportPushReceiver.setRegisterListener(this);
            SupportPushClientAgent.getInstance().setClient(iSupportPushClient);
        } catch (PushClientInitException e) {
            notifyOpenFail(e.getErrorCode());
        }
    }

    /**
     * 请求证书
     */
    final void pullCertificate(final Activity context, final PushAgent.OnPushOpenCallBack callBack) {
        // The SDK type is read once and used both for the certificate request and, on success, for
        // createPushClient, so the client type matches the certificate that was pulled.
        int pushType = SdkType.getSdkType();
        CertificateManager.getInstance().pullCertificate(context, pushType, new PushManager.KeyValueCallback() {
            @Override
            public void onResult(String appId, String appKey) {
                Logger.debug("---OpenPushAssist---certificateSuccess  appId : " + appId);
                // A response with an empty app id does not fail the open; it falls back to
                // initMiPush.
                if (!TextUtils.isEmpty(appId)) {
                    createPushClient(pushType, context, appId, appKey);
                } else {
                    Logger.error("---OpenPushAssist---pull certificate failed . try MiPush now ... ");
                    initMiPush(context);
                }
            }

            @Override
            public void onCode(int failCode) {
                Logger.error("---OpenPushAssist---pull Certificate failed   : " + failCode);
                // 服务器没有配置文件，请使用小米
                if (1023 == failCode) {
                    Logger.error("---OpenPushAssist---server config not exits . try init MiPush now ... ");
                    initMiPush(context);//用小米处理
                } else {
                    // Any other code goes to the callBack argument directly rather than to the
                    // callback stored in PushManager; when callBack is null, nothing is reported.
                    if (callBack != null) callBack.openFail(failCode);
                }
            }
        });
    }

    /**
     * Uses the stored certificate list entry at index 1 as the fallback credentials. With fewer
     * than two entries, or an empty id in that entry, it reports openFail with code 0; for
     * example, a list of size 1 goes straight to notifyOpenFail(0).
     */
    private void initMiPush(Context context) {
        List<CertificateInfo> info = PreferencesManager.getInstance().getPushCertInfo(context);
        if (info.size() > 1) {
            CertificateInfo xmAppInfo = info.get(1);
            String appId = xmAppInfo.getXmAppId();
            String appKey = xmAppInfo.getXmAppKey();
            Logger.error("---OpenPushAssist---certificateSuccess  appId : " + appId);
            if (!TextUtils.isEmpty(appId)) {
                createPushClient(99, context, appId, appKey);
            } else {
                notifyOpenFail(0);
            }
        } else {
            notifyOpenFail(0);
        }
    }

    /**
     * Both notify helpers report to the callback that openPush stored in PushManager, and they do
     * nothing when no callback is stored.
     */
    private void notifyOpenFail(int errorCode) {
        if (PushManager.getInstance().getOpenCallBack() != null) {
            Logger.debug("---OpenPushAssist---open push Fail: " + errorCode);
            PushManager.getInstance().getOpenCallBack().openFail(errorCode);
        }
    }

    private void notifyOpenSuccess() {
        if (PushManager.getInstance().getOpenCallBack() != null) {
            Logger.debug("---OpenPushAssist---open push Success!!!");
            PushManager.getInstance().getOpenCallBack().openSuccess();
        }
    }

    @Override
    public void onRegisterResult(final Context context, int code, final String token) {
        // A token counts only when the code is RESULT_OK and the value is non-empty. If it matches
        // the stored token, the upload is skipped and openPushClient runs at once.
        if (PushCommand.RESULT_OK == code && !TextUtils.isEmpty(token)) {
            if (token.equals(PreferencesManager.getInstance().getToken(context.getApplicationContext()))) {
                Logger.debug("push token is validate and same,no need to upload");
                try {
                    openPushClient(context);
                } catch (PushClientInitException e) {
                    Logger.error(e.getMessage());
                    notifyOpenFail(e.getErrorCode());
                }
                return;
            }
            ApiClient.getInstance(context.getApplicationContext()).uploadToken(PreferencesManager.getInstance().getPushSystemType(context.getApplicationContext()), token,
                    new ResultCallback<String>() {

                        @Override
                        public void onFail(StandardBaseResult<String> failResult) {
                            //notify open fail
                            notifyOpenFail(failResult.getCode());
                        }

                        @Override
                        public void onSuccess(StandardBaseResult<String> successResult) {
                            Logger.debug("push token upload success");
                            //open push client,save the token
                            PreferencesManager.getInstance().setToken(context.getApplicationContext(), token);
                            try {
                                openPushClient(context);
                            } catch (PushClientInitException e) {
                                Logger.error(e.getMessage());
                                notifyOpenFail(e.getErrorCode());
                            }
                        }
                    });
        } else {
            // When the client that failed is already a MiPushSupportClient, the code is reported
            // and there is no further retry.
            if (!(PushManager.getInstance().getBaseListener() instanceof MiPushSupportClient)) {
                Logger.error("sdk not support , retry mipush now... ");
                // 非小米的sdk获取token失败，初始化小米，从添加另外一张证书
                initMiPush(context);
            } else {
                notifyOpenFail(code);
            }
        }
    }

    /**
     * Registers the device id held by PushManager with the started client, then installs the open
     * callback through which the final outcome reaches the caller. A PushClientInitException
     * thrown by the second getClient call or by setOpenCallback escapes to the callers, which turn
     * it into openFail.
     */
    private void openPushClient(final Context context) throws PushClientInitException {

        try {
            String deviceId = PushManager.getInstance().getDeviceInfo(context).getDeviceId();
            SupportPushClientAgent.getInstance().getClient().register(deviceId);
        } catch (PushClientInitException e) {
            // A register failure is only printed. The open callback below is still installed.
            e.printStackTrace();
        }
        // 尝试打开推送
        SupportPushClientAgent.getInstance().getClient().setOpenCallback(new OpenCallback() {
            @Override
            public void openSuccess() {
                // Open success turns PushManager's debug mode on, and open failure turns it off,
                // before the stored callback is told.
                PushManager.getInstance().setDebugMode(true);
                notifyOpenSuccess();

            }

            @Override
            public void openFail(int errorCode) {
                PushManager.getInstance().setDebugMode(false);
                notifyOpenFail(errorCode);
            }
        });
    }

    /**
     * Implemented by AppMappingFetcher and by the wrapper in fetchDeviceId; onDeviceId receives
     * the id once DeviceInfoUtil has one.
     */
    public interface DeviceIdCallback {
        public void onDeviceId(String deviceId);
    }


}
