/*
 * Adapts MiPushClient to AbstractPushClient. initialize registers with MiPush only in the app's
 * main process. setOpenCallback applies the stored alias and topic, enables push and reports open
 * success. isSupported always returns true, so this client claims support on any device.
 */
package com.tortatix.push.core.xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MiPushSupportClient extends AbstractPushClient {
    /**
     * Empty until register is called; an empty alias is skipped when alias and topic are applied.
     */
    private String alias = "";
    private String topic = "";

    public MiPushSupportClient(Context context, String appId, String appKey) {
        super(context, appId, appKey);
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    private boolean hasAliasOrTopic() {
        // True when at least one of alias and topic is non-empty; with both empty, nothing is sent
        // to MiPush.
        return !(TextUtils.isEmpty(alias) && TextUtils.isEmpty(topic));
    }

    private boolean isMainProcess() {
        // The main process is found by matching our PID against running processes whose name
        // equals the package name. A secondary process named like "pkg:remote" does not match, so
        // the method returns false there.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String mainProcess = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid && mainProcess.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void applyAliasAndTopic() {
        if (!hasAliasOrTopic()) return;
        MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(alias)) {
            MiPushClient.setAlias(context, alias, null);
        }
        if (!TextUtils.isEmpty(topic)) {
            MiPushClient.subscribe(context, topic, null);
        }
    }

    @Override
    public void initialize(Context context, String appId, String appKey) {
        Logger.info("---MiPushSupportClient---init MiClient");
        // Only the main process records appId and registers; any other process returns after a
        // warning, leaving the client unregistered in that process.
        if (isMainProcess()) {
            this.appId = appId;
            registerPushClient(appId, appKey);
        } else {
            Logger.warn("---MiPushSupportClient---MiPush shouldInit false !!!");
        }
    }

    @Override
    public void register(String alias) {
        // The alias is only stored here. It reaches MiPush on the next setOpenCallback call.
        this.alias = alias;
    }

    @Override
    public void setOpenCallback(OpenCallback callback) {
        Logger.info("---MiPushSupportClient---open MiClient...");
        // Alias and topic are applied before push is enabled. Success depends only on whether a
        // context exists, not on any SDK reply.
        applyAliasAndTopic();
        if (context != null) {
            MiPushClient.enablePush(context);
            if (callback != null) {
                callback.openSuccess();
            }
        } else {
            if (callback != null) {
                callback.openFail(PushCommand.RESULT_ERROR);
            }
        }
    }

    private void registerPushClient(String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
        // Forwards both SDK log forms to Logger.info, ignoring tags and any Throwable.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                Logger.info(content);
            }

            @Override
            public void log(String content) {
                Logger.info(content);
            }
        };
        // SDK logs are routed to Logger only while debug logging is on.
        if (Logger.isDebug()) {
            com.xiaomi.mipush.sdk.Logger.setLogger(context, newLogger);
        }
    }
}
