// Stand-in for Huawei HMS Push (served only by Huawei's own repository): the service base that
// HMS Core binds to deliver messages and new tokens; nothing binds it on this machine.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
