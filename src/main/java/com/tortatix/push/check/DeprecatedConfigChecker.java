/*
 * Rejects start-up when the app manifest still declares any of a fixed set of older push receivers
 * or services. getPushName fills the inherited services and receivers lists and returns the
 * channel name. checkConfig then looks up each listed name in the manifest and throws if any of
 * them is present.
 */
package com.tortatix.push.check;

import android.content.Context;

import com.tortatix.push.base.PushClient;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.init.ManifestConfigHandler;
import com.tortatix.push.base.manifest.ManifestChecker;
import com.tortatix.push.util.Logger;

/**
 * Description: 用于检查老配置(兼容老版本)，比如receiver 或者 service配置
 */

public class DeprecatedConfigChecker extends ManifestConfigHandler {
    @Override
    protected String getPushName(Context context) {
        // These seven names are the only ones checkConfig searches for, so they must be added
        // before that check runs.
        this.services.add("com.tortatix.push.service.PushService");
        this.services.add("com.tortatix.push.service.KeepPushAliveJobSchedulerService");
        this.receivers.add("com.tortatix.push.receiver.PushArrivedReceiver");
        this.receivers.add("com.tortatix.push.receiver.PushNotifyReceiver");
        this.receivers.add("com.tortatix.push.receiver.PushClickReceiver");
        this.receivers.add("com.tortatix.push.receiver.PushStatusReceiver");
        this.receivers.add("com.tortatix.push.receiver.SystemStatusReceiver");
        return "OnePush";
    }

    @Override
    protected boolean checkConfig(Context context, PushClient client) throws Exception {
        Logger.debug("---V1PushCheckerHandler---V1PushCheckerHandler check start");
        // Collects every declared name, receivers first and then services, each prefixed by a
        // dash; for example, declaring PushService and PushClickReceiver yields
        // "-com.tortatix.push.receiver.PushClickReceiver-com.tortatix.push.service.PushService".
        StringBuilder builder = new StringBuilder();
        boolean receiverFound = false;
        for (int i = 0; i < this.receivers.size(); i++) {
            if (ManifestChecker.hasReceiver(context, this.receivers.get(i))) {
                builder.append("-");
                builder.append(this.receivers.get(i));
                receiverFound = true;
            }
        }
        boolean serviceFound = false;
        for (int j = 0; j < this.services.size(); j++) {
            if (ManifestChecker.hasService(context, this.services.get(j))) {
                builder.append("-");
                builder.append(this.services.get(j));
                serviceFound = true;
            }
        }
        // A single match is enough to fail with code 10002, and the message lists all matches;
        // returning true means no listed name was declared.
        if (serviceFound || receiverFound) {
            throw new PushClientInitException(10002, "please check and remove the following deprecated configuration in AndroidManifest.xml :: " + builder.toString());
        }
        return true;
    }
}
