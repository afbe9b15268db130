/*
 * Started service that carries out one mail action per start intent: sending a mail, saving a new
 * draft, re-saving an edited draft, or clearing float windows. For the first three it posts an
 * in-progress FloatWindowEvent, waits briefly, and then issues the request through SendMailHelper.
 * The callback either refreshes lists and drops the pending record, or records the error code, and
 * then posts a result window. Progress and results reach the UI through RxBus events.
 */
package com.tortatix.lib.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.enums.EnMailType;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.event.RefreshPendingEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.SaveDraftResult;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.localstore.MessageFailStore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 邮件发送服务
 */

public class SendMailService extends Service {

    private WindowManager windowManager;

    private View sendingView;
    private View successView;
    private View failView;

    /**
     * Overwritten by every start command that has a non-empty action.
     */
    private String action;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts the service, or an empty action
        // does nothing.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {

            action = intent.getAction();

            String pendingId = intent.getStringExtra("pending_id");
            String sendMsg = intent.getStringExtra("send_msg");
            // A missing send_msg_type extra defaults to the COMMON id, which routes a send to the
            // plain compose endpoint.
            EnMailType mailType = EnMailType.getMailTypeById(intent.getIntExtra("send_msg_type", EnMailType.COMMON.getId()));

            if (action.equals("action_send")) {
                createSendingFloatWindow();
                prepareSendMail(pendingId, mailType, sendMsg);

            } else if (action.equals("action_save_draft")) {
                createSavingDraftFloatWindow(pendingId);
                // An empty old draft id makes prepareSendDraft skip the delete step, so the draft
                // is only saved.
                prepareSendDraft("", pendingId, mailType, sendMsg);

            } else if (action.equals("action_edit_draft")) {
                String oldDraftId = intent.getStringExtra("draft_id");
                createEditingDraftFloatWindow(pendingId);
                prepareSendDraft(oldDraftId, pendingId, mailType, sendMsg);

            } else if (action.equals("action_clear_window")) {
                clearAllFloatWindow();
            }
        }

        // The base Service result asks the system to recreate the service after it is killed,
        // which can deliver the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepareSendMail(String pendingId, EnMailType mailType, String sendMsg) {
        ResultCallback<ComposeResult> callback = new ResultCallback<ComposeResult>() {
            @Override
            protected void onSuccess(ComposeResult composeResult) {
                // There are three outcomes. isOk refreshes the sent list, removes the pending
                // record and shows success. isOverFlow shows failure and stores the overflow
                // reason. A response that is neither posts nothing, so no result window follows
                // the sending one.
                if (composeResult.isOk()) {
                    RefreshMessageListEvent event = new RefreshMessageListEvent(EnRefreshMessageListType.SentMessage);
                    RxBus.get().post(event);

                    //先删除失败队列
                    MessageFailStore.deleteMessage(pendingId);
                    //更新失败队列界面
                    RxBus.get().post(new RefreshPendingEvent());

                    SendMailHelper.createSuccessFloatWindow("", "action_send");

                } else if (composeResult.isOverFlow()) {
                    String overflowReason = composeResult.overflowReason;
                    SendMailHelper.createFailFloatWindow("action_send");
                    //将该邮件保存到失败队列中
                    SendMailHelper.savePendingToDB(pendingId, overflowReason);
                }
            }

            @Override
            protected void onFailure(CustomException exception) {
                //将该邮件保存到失败队列中
                if (exception.tempResult != null && !TextUtils.isEmpty(exception.tempResult.code)) {
                    SendMailHelper.savePendingToDB(pendingId, exception.tempResult.code);
                }

                SendMailHelper.createFailFloatWindow("action_send");
            }
        };

        // The request starts one second after the command. observeOn hands the timer's emission to
        // the main thread, and the network call itself still switches to io inside SendMailHelper.
        // The subscription is not kept, so stopping the service does not cancel it.
        Observable.just("")
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    // Non-COMMON types go through the type switch, where only the task, approval
                    // and three report types send anything.
                    if (mailType == EnMailType.COMMON) {
                        SendMailHelper.doSendCommonMail(sendMsg, callback);

                    } else {
                        SendMailHelper.doSendTeamReportMail(mailType, sendMsg, callback);
                    }
                });
    }

    private void prepareSendDraft(String oldDraftId, String pendingId, EnMailType mailType, String sendMsg) {
        ResultCallback<SaveDraftResult> callback = new ResultCallback<SaveDraftResult>() {
            @Override
            protected void onSuccess(SaveDraftResult saveDraftResult) {
                // New and edited drafts both report success with the save action, so both get the
                // type 5 window with the returned draft id. A non-ok result posts nothing.
                if (saveDraftResult.isOk()) {
                    RefreshMessageListEvent event = new RefreshMessageListEvent(EnRefreshMessageListType.SentMessage);
                    RxBus.get().post(event);

                    //先删除失败队列
                    MessageFailStore.deleteMessage(pendingId);
                    //更新失败队列界面
                    RxBus.get().post(new RefreshPendingEvent());

                    SendMailHelper.createSuccessFloatWindow(saveDraftResult.draftId, "action_save_draft");
                }
            }

            @Override
            protected void onFailure(CustomException exception) {
                //将该邮件保存到失败队列中
                if (exception.tempResult != null && !TextUtils.isEmpty(exception.tempResult.code)) {
                    SendMailHelper.savePendingToDB(pendingId, exception.tempResult.code);
                }

                SendMailHelper.createFailFloatWindow("action_save_draft");
            }
        };

        // WindowUtils.isDraftDelete is read only after the three-second delay, so a deletion
        // flagged during the wait still stops the request. In that case neither the delete nor the
        // save runs, and the callback is never called.
        Observable.just("")
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> {
                    //如果草稿已被删除，则不能再保存
                    if (!WindowUtils.isDraftDelete) {
                        //若是编辑草稿，则删除旧草稿
                        if (!TextUtils.isEmpty(oldDraftId)) {
                            // The old draft's delete is started but not awaited, so it runs
                            // alongside the save below, and the save does not depend on the delete
                            // succeeding.
                            SendMailHelper.doDeleteOldDraft(oldDraftId);
                        }

                        SendMailHelper.doSaveDraft(mailType, sendMsg, callback);
                    }
                });
    }

    /**
     * 创建保存草稿中的浮窗
     */
    private void createSavingDraftFloatWindow(String pendingId) {
        // Types 4 (saving) and 7 (editing) carry the pending id, while the send window (type 1)
        // carries none.
        FloatWindowEvent event = new FloatWindowEvent(pendingId);
        event.type = 4;
        RxBus.get().post(event);
    }

    /**
     * 创建编辑草稿中的浮窗
     */
    private void createEditingDraftFloatWindow(String msgId) {
        FloatWindowEvent event = new FloatWindowEvent(msgId);
        event.type = 7;
        RxBus.get().post(event);
    }

    /**
     * 创建正在发送的浮窗
     */
    private void createSendingFloatWindow() {
        FloatWindowEvent event = new FloatWindowEvent();
        event.type = 1;
        RxBus.get().post(event);
    }

    /**
     * 清除所有浮窗
     */
    private void clearAllFloatWindow() {
        // Each view is removed only while attached, since WindowManager.removeView throws
        // IllegalArgumentException for a view that is not attached to it.
        if (sendingView != null && sendingView.getParent() != null) {
            windowManager.removeView(sendingView);
        }

        if (successView != null && successView.getParent() != null) {
            windowManager.removeView(successView);
        }

        if (failView != null && failView.getParent() != null) {
            windowManager.removeView(failView);
        }
    }
}
