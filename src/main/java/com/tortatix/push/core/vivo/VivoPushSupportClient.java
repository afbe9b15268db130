/*
 * Adapts the vivo PushClient to AbstractPushClient. initialize checks device support, initializes
 * the SDK and turns push on, then reports the registration ID through PushRepeater when the SDK
 * answers. setOpenCallback and register also report only from asynchronous SDK listeners. Every
 * SDK state is judged by isSuccessCode.
 */
package com.tortatix.push.core.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.tortatix.push.base.AbstractPushClient;
import com.tortatix.push.base.OpenCallback;
import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.manifest.ManifestChecker;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

/**
 * Wraps the vivo PushClient. pushSupported gates setOpenCallback and register, and stays false until
 * isSupported or initialize has run.
 */
public class VivoPushSupportClient extends AbstractPushClient {
    private boolean pushSupported;

    public VivoPushSupportClient(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported(Context context) {
        // Checked before any PushClient use, so an absent SDK yields false instead of a class
        // loading failure. The later support call uses the superclass context, not the parameter.
        if (!ManifestChecker.isClassPresent(context, "com.vivo.push.PushClient")) {
            pushSupported = false;
            return false;
        }

        pushSupported = PushClient.getInstance(this.context).isSupport();
        return pushSupported;
    }

    @Override
    public void initialize(Context context, String appId, String appKey) {
        Logger.info("---VivoPushSupportClient---init VivoClient...");

        // Support is rechecked here, so initialize works even if isSupported was never called.
        pushSupported = PushClient.getInstance(this.context).isSupport();
        if (!pushSupported) {
            Logger.warn("the vivo Pushsdk is not support !!!");
            return;
        }

        // If SDK initialization throws, the method returns before turnOnPush, so no register
        // result is dispatched for this attempt.
        try {
            PushClient.getInstance(this.context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
            Logger.warn("VivoPushException：" + e.getMessage());
            return;
        }
        Logger.warn("the vivo Pushsdk is support , initialized...");

        Logger.warn("the vivo Pushsdk is support , turnOnPush...");
        PushClient.getInstance(this.context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // The regId is read when the listener fires, not when turnOnPush is called. It is
                // sent as content even when the state counts as failure.
                final String token = PushClient.getInstance(VivoPushSupportClient.this.context).getRegId();
                Logger.warn("---VivoPushSupportClient---the vivo Pushsdk is support , turnOnPush state = " + state + " token = " + token);
                PushCommand command = new PushCommand.Builder()
                        .resultCode(isSuccessCode(state) ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                        .subType(PushCommand.COMMAND_SUB_TYPE_REGISTER)
                        .content(token)
                        .build();
                PushRepeater.dispatchResult(VivoPushSupportClient.this.context, command);
            }
        });
    }

    @Override
    public void setOpenCallback(final OpenCallback callback) {
        Logger.info("---VivoPushSupportClient---open VivoClient...");
        if (!pushSupported) {
            if (callback != null) callback.openFail(PushCommand.RESULT_ERROR);
            return;
        }
        // Turns push on again and answers the callback only from the SDK listener, so openSuccess
        // or openFail arrives asynchronously.
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (isSuccessCode(state)) {
                    if (callback != null) callback.openSuccess();
                } else {
                    if (callback != null) callback.openFail(PushCommand.RESULT_ERROR);
                }
            }
        });
    }

    @Override
    public void register(final String alias) {
        if (!pushSupported) return;
        // The final alias is captured by the listener, so the bind-alias command names the alias
        // that was requested. State 0 or 1 gives RESULT_OK.
        PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // 2025 is alias binding, reported with 200 or 400 from isSuccessCode.
                PushCommand command = new PushCommand.Builder()
                        .resultCode(isSuccessCode(state) ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                        .subType(PushCommand.COMMAND_SUB_TYPE_BIND_ALIAS)
                        .content(alias)
                        .build();
                PushRepeater.dispatchResult(VivoPushSupportClient.this.context, command);
            }
        });
    }

    /**
     * States 0 and 1 count as success and every other value as failure. For example, state 0 gives
     * true and state 2 gives false.
     */
    public boolean isSuccessCode(int code) {
        return code == 0 || 1 == code;
    }
}
