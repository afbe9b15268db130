/*
 * Adapts the HeyTap PushManager to the AbstractPushClient contract. isSupported and initialize
 * record whether push works on this device. initialize registers with the app ID and key, and
 * register sends an alias. SDK replies do not return through this class; they arrive at the
 * OppoPushCallback built in the constructor, which dispatches them.
 */
package com.tortatix.push.core.oppo;

import android.content.Context;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushCallback;
import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.manifest.ManifestChecker;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

import java.util.Arrays;

/**
 * Wraps the HeyTap PushManager. pushSupported gates setOpenCallback and register. It stays false until
 * isSupported or initialize has run.
 */
public class OppoSupportPushClient extends AbstractPushClient {
    private boolean pushSupported;
    /**
     * Created once per client and passed to register, so all SDK results for this client go
     * through it.
     */
    private final PushCallback pushCallback;

    public OppoSupportPushClient(Context context, String appId, String appKey) {
        super(context, appId, appKey);
        pushCallback = new OppoPushCallback(context);
    }

    @Override
    public boolean isSupported(Context context) {
        // The class check runs first, so PushManager is never touched when the SDK is absent;
        // touching it then would fail at class loading.
        if (!ManifestChecker.isClassPresent(context, "com.heytap.mcssdk.PushManager")) {
            pushSupported = false;
            return false;
        }
        // Uses the context stored by the superclass, not the parameter.
        pushSupported = PushManager.isSupportPush(this.context);
        return pushSupported;
    }

    @Override
    public void initialize(Context context, String appId, String appKey) {
        Logger.info("---OppoSupportPushClient---init OppoClient");
        pushSupported = PushManager.isSupportPush(this.context);
        if (!pushSupported) {
            Logger.warn("---OppoSupportPushClient---the oppo PushSdk is not support !!!");
            return;
        }
        PushManager.getInstance().register(this.context, appId, appKey, pushCallback);
        // Permission is requested only after register, and neither step runs on an unsupported
        // device.
        PushManager.getInstance().requestNotificationPermission();
    }

    @Override
    public void setOpenCallback(OpenCallback callback) {
        Logger.info("---OppoSupportPushClient---open OppoClient...");
        if (!pushSupported) {
            if (callback != null) callback.openFail(PushCommand.RESULT_ERROR);
            return;
        }
        if (callback != null) {
            // Success is decided synchronously from pushSupported alone; no SDK call is made.
            callback.openSuccess();
        }
    }

    @Override
    public void register(String alias) {
        if (!pushSupported) return;
        // Sends a one-element alias list; the outcome arrives later in
        // OppoPushCallback.onSetAliases.
        PushManager.getInstance().setAliases(Arrays.asList(new String[]{alias}));
    }
}
