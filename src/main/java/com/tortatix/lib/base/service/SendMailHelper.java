/*
 * Static helpers that submit mail JSON to the remote API and report back through ResultCallback,
 * plus helpers that record send failures and post float-window events on RxBus. Each network
 * method wraps the JSON string into a request body, runs the call on the io scheduler and delivers
 * the result on the Android main thread. The two routing methods, doSendTeamReportMail(EnMailType,
 * ...) and doSaveDraft, choose the endpoint from the mail type. The float-window methods turn an
 * action string into a numeric event type for RxBus subscribers.
 */
package com.tortatix.lib.base.service;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.enums.EnMailType;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.SaveDraftResult;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMailHelper {

    /**
     * 发送普通邮件
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSendCommonMail(String sendMsg, ResultCallback<ComposeResult> callback) {
        // subscribeOn affects the upstream call wherever it appears in the chain, so the request
        // runs on an io thread even though observeOn comes first; the callback then fires on the
        // main thread.
        ApiClient.INSTANCE.getApiService().compose(RequestBodyUtil.getBodyFromJson(sendMsg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 发送日报/周报/月报/工单/审批邮件
     * @param mailType 邮件分类（枚举）
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSendTeamReportMail(EnMailType mailType, String sendMsg, ResultCallback<ComposeResult> callback) {
        // Only the five listed types are sent. Any other value, such as COMMON, matches no case,
        // so no request is made and the callback is never called. A null mailType throws
        // NullPointerException at the switch.
        switch (mailType) {
            case TASK_MAIL:
                doSendTaskMail(sendMsg, callback);
                break;
            case APPROVAL:
                doSendApprovalMail(sendMsg, callback);
                break;
            case DAILY_REPORT:
            case WEEKLY_REPORT:
            case MONTHLY_REPORT:
                // The three report types share one endpoint and are told apart by the enum's name
                // string, passed as reportType.
                doSendTeamReportMail(sendMsg, mailType.getName(), callback);
                break;
        }
    }

    /**
     * 发送工单邮件
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSendTaskMail(String sendMsg, ResultCallback<ComposeResult> callback) {
        ApiClient.INSTANCE.getApiService().uploadTaskMail(RequestBodyUtil.getBodyFromJson(sendMsg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 发送审批邮件
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSendApprovalMail(String sendMsg, ResultCallback<ComposeResult> callback) {
        ApiClient.INSTANCE.getApiService().commonApproval(RequestBodyUtil.getBodyFromJson(sendMsg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 发送日报/周报/月报邮件
     * @param sendMsg 邮件Json字符串
     * @param reportType 邮件类型名
     * @param callback 回调
     */
    public static void doSendTeamReportMail(String sendMsg, String reportType, ResultCallback<ComposeResult> callback) {
        ApiClient.INSTANCE.getApiService().uploadTeamReportMail(RequestBodyUtil.getBodyFromJson(sendMsg), reportType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 保存普通邮件草稿
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSaveCommonDraft(String sendMsg, ResultCallback<SaveDraftResult> callback) {
        ApiClient.INSTANCE.getApiService().saveDraft(RequestBodyUtil.getBodyFromJson(sendMsg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 保存团队邮件草稿
     * @param mailType 邮件分类（枚举）
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSaveTeamMailDraft(EnMailType mailType, String sendMsg, ResultCallback<SaveDraftResult> callback) {
        // All team drafts share one endpoint, and the mail type's name is sent with the body to
        // tell the draft kinds apart.
        ApiClient.INSTANCE.getApiService().uploadTeamMailDraft(RequestBodyUtil.getBodyFromJson(sendMsg),
                mailType.getName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 保存普通审批草稿
     * @param mailType 邮件分类（枚举）
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSaveCommonApprovalDraft(EnMailType mailType, String sendMsg, ResultCallback<SaveDraftResult> callback) {
        ApiClient.INSTANCE.getApiService().saveCommonApprovalDraft(RequestBodyUtil.getBodyFromJson(sendMsg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(callback);
    }

    /**
     * 保存邮件草稿
     * @param mailType 邮件分类（枚举）
     * @param sendMsg 邮件Json字符串
     * @param callback 回调
     */
    public static void doSaveDraft(EnMailType mailType, String sendMsg, ResultCallback<SaveDraftResult> callback) {
        // COMMON and APPROVAL each have their own draft endpoint. Every other type, including the
        // report and task types, goes to the team draft endpoint with its type name. A null
        // mailType reaches the last branch and throws on getName().
        if (mailType == EnMailType.COMMON) {
            doSaveCommonDraft(sendMsg, callback);
        } else if (mailType == EnMailType.APPROVAL) {
            doSaveCommonApprovalDraft(mailType, sendMsg, callback);
        } else {
            doSaveTeamMailDraft(mailType, sendMsg, callback);
        }
    }

    /**
     * 删除草稿
     * @param oldDraftId 草稿Id
     */
    public static void doDeleteOldDraft(String oldDraftId) {
        // The body is a map whose ids entry is a one-element list, so the batch message delete
        // endpoint removes just this one draft.
        Map<String, Object> param = new HashMap<>();
        List<String> ids = new ArrayList<>();
        ids.add(oldDraftId);
        param.put("ids", ids);

        // The result is ignored in both branches, so callers get no signal of whether the draft
        // was deleted, and the method returns before the request completes.
        ApiClient.INSTANCE.getApiService().deleteMessages(RequestBodyUtil.getBody(param))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ResultCallback<MessageContentResult>() {
                    @Override
                    protected void onSuccess(MessageContentResult baseResult) {
                    }

                    @Override
                    protected void onFailure(CustomException exception) {
                    }
                });
    }

    public static void savePendingToDB(String pendingId, String code) {
        // When no failed-message record exists for pendingId, nothing is stored, but the refresh
        // event below is still posted.
        MessageFailEntity entity = MessageFailStore.getMessageById(pendingId);
        if (entity != null) {
            entity.setErrorCode(code);
            //先删除，再插入更新后的记录
            MessageFailStore.deleteMessage(pendingId);
            // The same entity object, now carrying the new code, is inserted back, so the record
            // keeps its other fields.
            MessageFailStore.insertMessage(entity);
        }
        RxBus.get().post(new RefreshDrawerFolderListEvent());
    }

    /**
     * 创建发送/保存成功的浮窗
     */
    public static void createSuccessFloatWindow(String draftId, String action) {
        // Success event types are 2 for a sent mail, which carries no id, and 5 for a saved or
        // edited draft, which carries the server draft id. Any other action posts nothing.
        if ("action_send".equals(action)) {
            FloatWindowEvent event = new FloatWindowEvent();
            event.type = 2;
            RxBus.get().post(event);
        } else if ("action_save_draft".equals(action) || "action_edit_draft".equals(action)) {
            FloatWindowEvent event = new FloatWindowEvent(draftId);
            event.type = 5;
            RxBus.get().post(event);
        }
    }

    /**
     * 创建发送/保存失败的浮窗
     */
    public static void createFailFloatWindow(String action) {
        // Failure event types are 3 for send and 6 for both draft actions, and neither carries an
        // id. Unmatched actions post nothing.
        if ("action_send".equals(action)) {
            FloatWindowEvent event = new FloatWindowEvent();
            event.type = 3;
            RxBus.get().post(event);
        } else if ("action_save_draft".equals(action) || "action_edit_draft".equals(action)) {
            FloatWindowEvent event = new FloatWindowEvent();
            event.type = 6;
            RxBus.get().post(event);
        }
    }

}
