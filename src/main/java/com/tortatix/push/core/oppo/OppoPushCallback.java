/*
 * Turns HeyTap push SDK result callbacks into PushCommand results and hands them to
 * PushRepeater.dispatchResult, using the context given at construction. Register, unregister, tag
 * set and unset, and alias set and unset each build a command tagged with a matching sub type.
 * Each of those commands is RESULT_OK only for a response code of 0 and RESULT_ERROR for any other
 * code. The remaining callbacks do nothing. The registration token is the only SDK data copied
 * onto a command; the SubscribeResult lists are never read.
 */
package com.tortatix.push.core.oppo;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.tortatix.push.base.PushRepeater;
import com.tortatix.push.base.message.PushCommand;
import com.tortatix.push.util.Logger;

import java.util.List;

class OppoPushCallback implements PushCallback {
    /**
     * Set once in the constructor and shared by every callback for each dispatchResult call.
     */
    private Context context;

    public OppoPushCallback(Context context) {
        this.context = context;
    }

    /**
     * Used by onRegister. For example, (0, "abc") dispatches a register command with RESULT_OK and
     * content "abc". (-1, null) dispatches RESULT_ERROR and passes null to the builder as content.
     */
    private void reportRegister(int code, String token) {
        PushCommand command = new PushCommand.Builder()
                .resultCode(code == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_REGISTER)
                .content(token)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 注册回调 此回调中可获取到Registration ID
     */
    @Override
    public void onRegister(int responseCode, String registerID) {
        Logger.info("---OppoPushCallback---Oppo Token code " + responseCode + " regId = " + registerID);
        // This is where the SDK answers the register call made in
        // OppoSupportPushClient.initialize.
        reportRegister(responseCode, registerID);
    }

    /**
     * 注销回调
     */
    @Override
    public void onUnRegister(int responseCode) {
        Logger.info("onUnRegister code " + responseCode);
        // No content is set, so receivers see only the result code and the unregister sub type.
        PushCommand command = new PushCommand.Builder()
                .resultCode(responseCode == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_UNREGISTER)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 设置推送时间回调
     */
    @Override
    public void onSetPushTime(int responseCode, String pushTime) {
    }

    /**
     * 获取PUSH状态
     *
     * @param status PUSH状态
     */
    @Override
    public void onGetPushStatus(int responseCode, int status) {
    }

    /**
     * 获取通知栏状态
     *
     * @param status 通知栏状态
     */
    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
    }

    /**
     * 标签回调
     */
    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> list) {
        // The per-tag results in the list are ignored; only the overall response code reaches the
        // command.
        PushCommand command = new PushCommand.Builder()
                .resultCode(responseCode == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_ADD_TAG)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 标签回调
     */
    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> list) {
        PushCommand command = new PushCommand.Builder()
                .resultCode(responseCode == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_DEL_TAG)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 取消别名回调
     */
    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {
        PushCommand command = new PushCommand.Builder()
                .resultCode(responseCode == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_UNBIND_ALIAS)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 设置别名回调
     */
    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> list) {
        Logger.info("onSetAliases code " + responseCode);
        // An alias sent by OppoSupportPushClient.register reports back here as a bind-alias
        // command, without the alias itself.
        PushCommand command = new PushCommand.Builder()
                .resultCode(responseCode == 0 ? PushCommand.RESULT_OK : PushCommand.RESULT_ERROR)
                .subType(PushCommand.COMMAND_SUB_TYPE_BIND_ALIAS)
                .build();
        PushRepeater.dispatchResult(context, command);
    }

    /**
     * 获取别名列表回调
     */
    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> list) {
    }

    /**
     * 获取标签列表回调
     */
    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> list) {
    }

    /**
     * 设置帐号回调
     */
    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {
    }

    /**
     * 移除帐号回调
     */
    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {
    }

    /**
     * 获取帐号列表回调
     */
    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {
    }
}
