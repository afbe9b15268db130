/*
 * Receives callbacks from the HMS push service. Incoming messages are only logged. A new token is
 * sent to PushRepeater as a successful REGISTER command whose content is the token, the same sub
 * type HuaweiPushClient uses for tokens it requests itself.
 */
package com.tortatix.push.core.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

/**
 * 从Push服务器获取最新Token
 */
public class HmsSupportMessageService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debug("---HmsSupportMessageService---onMessageReceived remoteMessage#getData :: " + remoteMessage.getData());
        // getNotification is null for data-only messages, so its body is read only after that
        // check.
        Logger.debug("---HmsSupportMessageService---onMessageReceived remoteMessage#getNotification :: " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.debug("---HmsSupportMessageService---Hms Token from Service");
        // subType is set here, so the sub type check in build passes; RESULT_OK repeats the
        // Builder default.
        PushRepeater.dispatchResult(getApplicationContext(), new PushCommand.Builder()
                .resultCode(PushCommand.RESULT_OK)
                .content(s)
                .subType(PushCommand.COMMAND_SUB_TYPE_REGISTER).build());
    }
}
