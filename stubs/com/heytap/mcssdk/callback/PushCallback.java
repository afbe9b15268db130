// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here): results of the calls
// made on PushManager.
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onSetTags(int responseCode, List<SubscribeResult> list);

    void onUnsetTags(int responseCode, List<SubscribeResult> list);

    void onGetTags(int responseCode, List<SubscribeResult> list);

    void onSetAliases(int responseCode, List<SubscribeResult> list);

    void onUnsetAliases(int responseCode, List<SubscribeResult> list);

    void onGetAliases(int responseCode, List<SubscribeResult> list);

    void onSetUserAccounts(int responseCode, List<SubscribeResult> list);

    void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list);

    void onGetUserAccounts(int responseCode, List<SubscribeResult> list);
}
