/*
 * Runs the server calls and the local hand-off steps behind the mail composing screens. Each
 * network method builds a request for the current account, runs it on an io thread and delivers
 * the result on the Android main thread. Each subscription is added to the activity's
 * mCompositeSubscription, so the requests share that container's lifetime. Sender choices are
 * built up in a shared list: getAccontSettings adds the user's own addresses, then POP accounts
 * are appended, and a default is picked and reported through OnSetDataListener. Send and
 * save-draft requests are serialized to JSON and passed to SendMailService through an Intent,
 * after which the activity finishes.
 */
package com.tortatix.module.cooperate;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.mail.AttrsResult;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.mail.RestoreDraftResult;
import com.tortatix.lib.base.model.mail.SaveDraftResult;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.model.mail.TaskMailDraftResult;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.model.mail.TeamMailTemplateResult;
import com.tortatix.lib.base.model.mail.UploadMailContentResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.service.SendMailService;
import com.tortatix.lib.base.util.AddressUtils;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the compose activity and the account used for every request. The listener for sender data
 * must be set before getAccontSettings is called, because showSenderHint calls it without a null
 * check.
 */
public class CooperatePresenter {
    /**
     * Callbacks for the sender picker; both are invoked together from showSenderHint, hint first
     * and then the full list.
     */
    public interface OnSetDataListener {
        /**
         * 设置发信人提示
         */
        void onSetSenderHint(SenderSelectDialogBean senderBean);

        /**
         * 设置数据
         */
        void onSetData(List<SenderSelectDialogBean> data);
    }

    /**
     * Set only through setOnSetDataListener; it is dereferenced directly when a sender hint is
     * shown, so it must be non-null by then.
     */
    private OnSetDataListener mListener;
    /**
     * Account whose API service, settings and user info are used by every call; prepareToSendMail
     * may overwrite its user fullName in memory.
     */
    Account mAccount = null;
    /**
     * Sender candidates in display order: the current mail first, the mobile mail if present, then
     * POP accounts. Nothing in this class clears it, so each getAccontSettings run appends again.
     */
    List<SenderSelectDialogBean> mData = new ArrayList<>();
    /**
     * Filled from the server attribute default_sender_address. A value starting with "@" followed
     * by digits names a POP account id; any other non-empty value is compared with each
     * candidate's mail in addPopEmail.
     */
    String defaultSenderAddress = "";

    /**
     * Source of the recipient views, subject, content, compose ids and the subscription container.
     * It is also the Context for starting SendMailService.
     */
    CooperateBaseActivity mComposeActivity;

    /**
     * Stores both references without any request; loading starts only when a caller invokes a
     * method such as getAccontSettings.
     */
    public CooperatePresenter(CooperateBaseActivity composeActivity, Account account) {
        mComposeActivity = composeActivity;
        mAccount = account;
    }

    /**
     * 写信
     */
    public void composeMessage(Map<String, Object> requestBody, OnNetResultListener listener) {
        // Each request creates the API service for mAccount and subscribes on io while observing
        // on the main thread. Adding the disposable to the activity's container ties the request
        // to the activity.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .compose(RequestBodyUtil.getBody(requestBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ComposeResult>() {
                    @Override
                    protected void onSuccess(ComposeResult result) {
                        // The listener is optional; with null the result is dropped, but the
                        // request still runs.
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }


    /**
     * Uses the same pattern as composeMessage, but posts to the save-draft endpoint and expects a
     * SaveDraftResult. The caller supplies the whole body map.
     */
    public void saveDraft(Map<String, Object> requestBody, OnNetResultListener listener) {
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .saveDraft(RequestBodyUtil.getBody(requestBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SaveDraftResult>() {
                    @Override
                    protected void onSuccess(SaveDraftResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取信件内容
     */
    public void getMessageContent(MessageInfo message) {
        // The local database is checked first. Only when no cached text exists, or it parses to
        // null, is the message fetched from the server.
        MessageTextEntity messageText = LocalDBStore.getMessageContentById(message.id);
        if (messageText != null) {
            // Gson returns null for a null or empty JSON string, which sends the flow on to the
            // network fetch instead of showing empty content.
            MessageContent content = new Gson().fromJson(messageText.getText(), MessageContent.class);
            if (content != null) {
                mComposeActivity.setMessageContent(content);
                return;
            }
        }
        // The fixed read options ask for part 0 in "both" mode, with image and link filtering,
        // image proxying and stripping turned off, and with TNEF support and auto naming turned
        // on.
        Map<String, Object> params = new HashMap<>();
        params.put("id", message.id);
        params.put("part", 0);
        params.put("mode", "both");
        params.put("filterImages", false);
        params.put("filterLinks", false);
        params.put("proxyImage", false);
        params.put("stripContentTrs", false);
        params.put("supportTNEF", true);
        params.put("autoName", true);

        // A server reply that is not ok, or a failed request, leaves the activity's content
        // untouched.
        readMessage(params, new OnNetResultListener<MessageContentResult>() {
            @Override
            public void onSuccess(MessageContentResult messageContentResult) {
                // Only the var payload of a successful result is passed on. The cached-content
                // branch above returns early, so setMessageContent is called at most once per
                // call.
                if (messageContentResult.isOk()) {
                    mComposeActivity.setMessageContent(messageContentResult.var);
                }
            }

            @Override
            public void onFailure(CustomException e) {
                //do nothing
            }
        });
    }

    /**
     * 恢复草稿
     */
    public void restoreDraft(Map<String, Object> requestBody, OnNetResultListener listener) {
        // Same pattern as saveDraft, against the restore-draft endpoint. Failure and success are
        // simply forwarded to the optional listener.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .restoreDraft(RequestBodyUtil.getBody(requestBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<RestoreDraftResult>() {

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(RestoreDraftResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 查看信件详情
     */
    private void readMessage(Map<String, Object> requestBody, OnNetResultListener listener) {
        // Private helper used only by getMessageContent here. It returns the raw
        // MessageContentResult and leaves the isOk check to the caller.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .readMessage(RequestBodyUtil.getBody(requestBody))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageContentResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageContentResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 写信获取上月工作报告
     */
    public void getLastMonthMail(String reportDate, OnNetResultListener listener) {
        // Takes the report date string unchanged and returns a TeamMailTemplateResult. The
        // monthly, weekly and daily variants differ only in the endpoint called.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getLastMonthMail(reportDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {
                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }


    /**
     * 写信获取上周工作报告
     */
    public void getLastWeeklyMail(String reportDate, OnNetResultListener listener) {
        // Weekly counterpart of getLastMonthMail; the reportDate is passed through unchanged and
        // the result type is the same.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getLastWeekMail(reportDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {
                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }


    /**
     * 写信获取昨天工作报告
     */
    public void getLastDayMail(String reportDate, OnNetResultListener listener) {
        // Daily counterpart of the report lookups, with the same result type and listener
        // forwarding.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getLastDayMail(reportDate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {
                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取邮件内容
     *
     * @param id         邮件id
     * @param templateID templateID
     */
    public void getTeamMailTemplete(String id, String templateID, OnNetResultListener listener) {
        // Looks up a team mail template by mail id and template id. The result arrives as a
        // TeamMailTemplateResult.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getTeamMailTemplete(id, templateID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {

                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取邮件内容
     *
     * @param id      邮件id
     * @param draftID draftID
     */
    public void getTeamMailDraft(String id, String draftID, OnNetResultListener listener) {
        // Same result type as the template lookup, but takes a draft id and calls the team mail
        // draft endpoint.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getTeamMailDraft(id, draftID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {

                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取工作报告内容
     *
     * @param id      邮件id
     * @param draftID draftID
     */
    public void getTeamReportDraft(String id, String draftID, OnNetResultListener listener) {
        // Report-draft variant of getTeamMailDraft; only the endpoint differs.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getTeamReportDraft(id, draftID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailTemplateResult>() {
                    @Override
                    protected void onSuccess(TeamMailTemplateResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取任务邮件详情
     *
     * @param id taskDraft
     */
    public void getTaskMailDraft(String id, OnNetResultListener listener) {
        // Takes a single id and yields a TaskMailDraftResult, unlike the team draft calls that
        // take two ids.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getTaskMailDraft(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TaskMailDraftResult>() {

                    @Override
                    protected void onSuccess(TaskMailDraftResult result) {

                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }


    /**
     * Calls the common approval draft endpoint and parses the reply as TeamMailDraftResult.
     */
    public void getTeamApprovalDraft(String id, OnNetResultListener listener) {
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getCommonApprovalDraft(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamMailDraftResult>() {

                    @Override
                    protected void onSuccess(TeamMailDraftResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取团队地址簿
     */
    public void getTeamAddressInfo(int teamID, OnNetResultListener listener) {
        // teamID goes both into the path argument and into the body map. "all" is sent as 0.
        Map<String, Object> map = new HashMap<>();
        map.put("teamID", teamID);
        map.put("all", 0);
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .address(teamID, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamAddressResult>() {
                    @Override
                    protected void onSuccess(TeamAddressResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 获取邮箱账户
     */
    private void getPopAccount(final Account account, final int id) {
        // Loads POP accounts with stats enabled, then appends them to mData as sender choices. id
        // is the POP account id chosen as default, or -1 when the default is not given by id.
        Map<String, Object> param = new HashMap<>();
        param.put("stats", true);
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getPOPAccounts(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<POPAccountResult>() {
                    @Override
                    protected void onSuccess(POPAccountResult result) {
                        // A reply that is not ok, or has null var, adds nothing and never reaches
                        // showSenderHint. The sender hint is then not reported on this path.
                        if (result.isOk()) {
                            if (result.var != null) {
                                List<POPAccountResult.POPAccount> popAccounts = result.var;
                                // Runs before the settings loop so the picker list is filled
                                // whether or not a matching account exists.
                                addPopEmail(popAccounts, id);

                                // Only the account whose id equals id updates the stored setting.
                                // With -1 this happens only if some account reports id -1.
                                for (POPAccountResult.POPAccount item : popAccounts) {
                                    if (item.id == id) {
                                        // 保存到配置项
                                        JSONObject obj = new JSONObject();
                                        // Only senderType 2 fills the JSON object with smtpHost
                                        // "@", popWebId and username. Other types store an empty
                                        // object, "{}".
                                        if (item.senderType == 2) {
                                            try {
                                                obj.put("smtpHost", "@");
                                                obj.put("popWebId", id);
                                                obj.put("username", item.username);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The stored JSON string is later read back by
                                        // prepareToSendMail through mAccount.accountSettings.
                                        // There its username field decides the from address.
                                        AccountStore.updateAccountSetting(account, obj.toString());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        // Calling addPopEmail with an empty list still runs the default matching
                        // and showSenderHint, so the user's own addresses are offered even when
                        // the POP lookup fails.
                        addPopEmail(new ArrayList<>(), id);
                    }
                }));
    }

    /**
     * 获取默认发信账户ID
     */
    public void getAccontSettings() {
        // Requests three account attributes in one call. The reply updates stored settings and
        // starts the sender list, so this is the entry point for filling the picker.
        Map<String, Object> jsonObj = new HashMap<>();
        List<String> attrs = new ArrayList<>();
        attrs.add("default_sender_address");
        attrs.add("replyf");
        attrs.add("addo");
        // The attribute names are sent as an array under attrIds.
        jsonObj.put("attrIds", attrs.toArray());
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .getAttrs(RequestBodyUtil.getBody(jsonObj))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<AttrsResult>() {
                    @Override
                    protected void onSuccess(AttrsResult result) {
                        // A reply that is not ok, or has a null payload, ends the flow silently;
                        // no sender data reaches the listener.
                        if (result.isOk()) {
                            if (result.var != null) {
                                // The addo and replyf values are saved to the account before any
                                // sender selection work.
                                AccountStore.updateAccountSetting(mAccount, result.var.addo, result.var.replyf);
                                // The user's own addresses are added first, so they take the first
                                // positions. When no default is marked, showSenderHint makes index
                                // 0 (the current mail) the default.
                                addCurrentMailAndMobileEmail();
                                // 没有设置默认邮件发信账户
                                defaultSenderAddress = result.var.default_sender_address;
                                if (TextUtils.isEmpty(defaultSenderAddress) || !defaultSenderAddress.startsWith("@")) {
                                    getPopAccount(mAccount, -1);
                                    return;
                                }

                                // For "@12" the suffix is "12", which is all digits, so
                                // getPopAccount runs with id 12. A suffix with non-digits, such as
                                // "@ab", leads to no further call and no hint.
                                String accountId = defaultSenderAddress.substring(1);
                                if (TextUtils.isDigitsOnly(accountId)) {
                                    int id = Integer.valueOf(defaultSenderAddress.substring(1));
                                    getPopAccount(mAccount, id);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        // On failure the picker still gets the user's own addresses. With no
                        // default marked, showSenderHint makes the first one, the current mail,
                        // the default.
                        addCurrentMailAndMobileEmail();
                        showSenderHint();
                    }
                }));
    }


    /**
     * 写信上传周报邮件
     */
    public void uploadWeeklyMailContent(Map params, OnNetResultListener listener) {
        // Posts the weekly report body as given; the raw Map is turned into a request body by
        // RequestBodyUtil.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .uploadWeeklyMail(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<UploadMailContentResult>() {
                    @Override
                    protected void onSuccess(UploadMailContentResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 写信上传工作报告邮件
     */
    public void uploadTeamReportMailDraft(Map params, String id, OnNetResultListener listener) {
        // The draft id goes as a separate argument next to the body. The reply is parsed as
        // SaveDraftResult.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .uploadTeamMailDraft(RequestBodyUtil.getBody(params), id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SaveDraftResult>() {
                    @Override
                    protected void onSuccess(SaveDraftResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 写信上传任务邮件
     */
    public void uploadTaskMailContent(Map params, OnNetResultListener listener) {
        // Task mail upload; the reply is parsed as ComposeResult, as in composeMessage.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .uploadTaskMail(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ComposeResult>() {
                    @Override
                    protected void onSuccess(ComposeResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 写信上传通用审批邮件
     */
    public void uploadCommonApprovalContent(Map params, OnNetResultListener listener) {
        // Same flow as uploadTaskMailContent, but posts to the common approval endpoint.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .commonApproval(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ComposeResult>() {
                    @Override
                    protected void onSuccess(ComposeResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }

    /**
     * 写信上传请假审批邮件
     */
    public void uploadLeaveApprovalContent(Map params, OnNetResultListener listener) {
        // Leave approval upload, parsed as UploadMailContentResult like the weekly report upload.
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .uploadLeaveApprovalMail(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<UploadMailContentResult>() {
                    @Override
                    protected void onSuccess(UploadMailContentResult result) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }));
    }


    /**
     * 发送邮件
     */
    public void prepareToSendMail() {
        // Builds a deliver request from the current screen and hands it to SendMailService as
        // JSON, then finishes the activity. The send itself happens in the service, so this method
        // reports no result.
        Map<String, Object> requestBody = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();
        // Each recipient field is converted from the view's address list with AddressUtils, in the
        // order to, cc, bcc.
        attrs.put("to", AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svToView.getMailAddressList()));
        attrs.put("cc", AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svCcView.getMailAddressList()));
        attrs.put("bcc", AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svBccView.getMailAddressList()));
        try {
            String attachment = WMKV.getString("kv_attachment_json", "");
            if (!TextUtils.isEmpty(attachment)) {
                // Attachments are read from the key-value store as JSON. If parsing throws, the
                // exception is logged and the mail is built without an attachments entry.
                attrs.put("attachments", (List) new Gson().fromJson(attachment, new TypeToken<List<Object>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subject is read straight from the view; the content comes from the activity's
        // mMailContent field rather than from a view.
        attrs.put("subject", mComposeActivity.selectMailPanel.mSubjectView.getText().toString());
        attrs.put("content", mComposeActivity.mMailContent);
        // Priority is always sent as 3 in this path.
        attrs.put("priority", 3);

        // ctrls is sent only when the activity has message controls, carrying their tag string and
        // wmi value.
        if (mComposeActivity.mMessageCtrls != null) {
            Map<String, Object> ctrls = new HashMap<>();
            ctrls.put("tag", mComposeActivity.mMessageCtrls.getTagString());
            ctrls.put("wmi", mComposeActivity.mMessageCtrls.getWmi());
            attrs.put("ctrls", ctrls);
        }

        // The from address is resolved in order of growing precedence: stored user email, then the
        // chosen sender mail, then the username in account settings. The last one set wins.
        String fromAddress = WMKV.getString("kv_user_email");

        // This is the JSON that getPopAccount may have stored via
        // AccountStore.updateAccountSetting.
        String accountSetting = mAccount.accountSettings;

        // Sender mail and name chosen in the picker are read from the key-value store, not from
        // mData.
        String mSenderMail = WMKV.getString("key_sender_mail");
        String mSenderName = WMKV.getString("key_sender_name");

        // A non-empty chosen name overwrites the account's in-memory fullName. The Address built
        // below still takes its name from kv_user_name.
        if (!TextUtils.isEmpty(mSenderName)) {
            mAccount.getUserInfo().fullName = mSenderName;
        }

        // For a stored email "user1" with no "@", the result is "user1" followed by
        // EnvConfig.getEmailDomainName(). A chosen sender mail skips this and is used as is.
        if (!TextUtils.isEmpty(mSenderMail)) {
            fromAddress = mSenderMail;
        } else if (!TextUtils.isEmpty(fromAddress) && !fromAddress.contains("@")) {
            fromAddress = fromAddress.concat(EnvConfig.getEmailDomainName());
        }

        // With empty account settings, no accountSettings attribute is sent and the address chosen
        // above stays.
        if (!TextUtils.isEmpty(accountSetting)) {
            try {
                JSONObject jsonObj = new JSONObject(accountSetting);
                if (!TextUtils.isEmpty(mSenderMail)) {
                    jsonObj.put("username", mSenderMail);
                }
                // accountSettings is added before username is read, so it is still sent when the
                // lookup below throws for a missing username.
                attrs.put("accountSettings", jsonObj.toString());
                // POP的直接使用该邮箱地址
                String username = jsonObj.getString("username");
                // A chosen sender mail has already been copied into username, so when settings
                // exist it becomes the from address. Otherwise the stored POP username is used.
                if (!TextUtils.isEmpty(username)) {
                    fromAddress = username;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The account attribute is the string form of this Address, pairing the resolved address
        // with the stored user name.
        Address address = new Address(fromAddress, WMKV.getString("kv_user_name"));
        attrs.put("account", address.toString());

        // The request asks for delivery of the compose session composeId, with autosave hit
        // counting on and password saving off.
        requestBody.put("action", "deliver");
        requestBody.put("autosaveHitCounter", true);
        requestBody.put("savePassword", false);
        requestBody.put("id", mComposeActivity.composeId);
        requestBody.put("attrs", attrs);

        // pending_id carries the activity's pendingId, the same kind of id savePending uses as the
        // MessageFailEntity key.
        Intent intent = new Intent(mComposeActivity, SendMailService.class);
        intent.setAction("action_send");
        intent.putExtra("pending_id", mComposeActivity.pendingId);
        intent.putExtra("send_msg", new Gson().toJson(requestBody));
        mComposeActivity.startService(intent);
        // The activity finishes right after the service starts, so any later send outcome is not
        // delivered to this screen.
        mComposeActivity.finish();
    }

    /**
     * 按类型发送邮件
     */
    public void prepareToSendMail(int id, Map jsonContent) {
        // The caller builds the whole payload. send_msg_type tells the service which kind of mail
        // the JSON holds, and is the one extra over the plain send.
        Intent intent = new Intent(mComposeActivity, SendMailService.class);
        intent.setAction("action_send");
        intent.putExtra("send_msg_type", id);
        intent.putExtra("pending_id", mComposeActivity.pendingId);
        intent.putExtra("send_msg", new Gson().toJson(jsonContent));
        mComposeActivity.startService(intent);
        mComposeActivity.finish();
    }

    /**
     * 保存草稿
     */
    public void prepareToSaveDraft(int id, Map jsonContent) {
        // Sets the static WindowUtils.fromPage to 101 before the activity finishes.
        WindowUtils.fromPage = 101;
        Intent intent = new Intent(mComposeActivity, SendMailService.class);
        // An activity opened with action "msg_draft" edits an existing draft; any other action
        // saves a new draft.
        if ("msg_draft".equals(mComposeActivity.action)) {
            intent.setAction("action_edit_draft");
        } else {
            intent.setAction("action_save_draft");
        }
        intent.putExtra("send_msg_type", id);
        intent.putExtra("pending_id", mComposeActivity.pendingId);
        intent.putExtra("send_msg", new Gson().toJson(jsonContent));
        mComposeActivity.startService(intent);
        mComposeActivity.finish();
    }


    /**
     * Deletes the given message ids in one request under the key "ids".
     */
    public void deleteMessages(List<String> ids, OnNetResultListener<BaseResult> listener) {
        Map<String, Object> body = new HashMap<>();
        body.put("ids", ids);
        mComposeActivity.mCompositeSubscription.add(ApiClient.createApiService(mAccount)
                .deleteMessages(RequestBodyUtil.getBody(body))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        // A null result, or one that is not ok, is routed to onFailure with a
                        // fixed message, so the listener sees the same failure path as a network
                        // error.
                        if (result != null && result.isOk()) {
                            if (listener != null) {
                                listener.onSuccess(result);
                            }
                        } else {
                            onFailure(new CustomException("", "信件删除失败!"));
                        }
                    }
                }));
    }

    /**
     * Snapshots the current compose screen into the local failure store, keyed by pendingId and
     * tagged with sendMsgType. It makes no network call.
     */
    public void savePending(String pendingId, int sendMsgType) {
        MessagePendingBean bean = new MessagePendingBean();
        // Recipients, subject and attachment JSON are read the same way as in prepareToSendMail.
        // The content comes from getTeamContent instead of mMailContent.
        bean.to = AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svToView.getMailAddressList());
        bean.cc = AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svCcView.getMailAddressList());
        bean.bcc = AddressUtils.getAddressList(mComposeActivity.selectMailPanel.svBccView.getMailAddressList());
        bean.subject = mComposeActivity.selectMailPanel.mSubjectView.getText().toString();
        bean.content = mComposeActivity.getTeamContent();
        bean.attachmentJson = WMKV.getString("kv_attachment_json", "");

        String pendingString = new Gson().toJson(bean);
        // The serialized bean is passed to the constructor and also set again as content.
        MessageFailEntity entity = new MessageFailEntity(pendingId, pendingString);
        entity.setOnlineEmail(WMKV.getString("kv_user_email", ""));
        entity.setType(sendMsgType);
        entity.setContent(pendingString);

        // The error code "LOCAL_ERROR" is fixed for every entry saved here.
        entity.setErrorCode("LOCAL_ERROR");
        Map<String, Object> map = new HashMap<>();
        // Only the first To address is shown. With no recipients it is "", which is also passed to
        // getDisplayName.
        String userEmail = bean.to.isEmpty() ? "" : bean.to.get(0);
        // The name shown is resolved through the user's contacts from that first address, with the
        // user's own email and "" as the other arguments.
        map.put("name", mAccount.getUserContact().getDisplayName(userEmail, mAccount.getUserInfo().getEmail(), ""));
        map.put("email", userEmail);
        map.put("subject", mComposeActivity.selectMailPanel.mSubjectView.getText().toString());
        map.put("time", System.currentTimeMillis());
        // The display JSON holds name, email, subject and the current time in milliseconds.
        entity.setDisplay(new Gson().toJson(map));
        MessageFailStore.insertMessage(entity);
    }

    /**
     * Appends one entry per POP account, using its username as mail and its name as display name.
     * It then marks defaults and reports the hint.
     */
    private void addPopEmail(List<POPAccountResult.POPAccount> popAccounts, int id) {

        // 1.添加POP邮件账户到对象中
        for (POPAccountResult.POPAccount item : popAccounts) {
            SenderSelectDialogBean data = new SenderSelectDialogBean();
            data.mail = item.username;
            data.username = item.name;
            // A POP account whose id equals id becomes a default. With id -1 the default is
            // matched by address below instead.
            if (item.id == id) {
                // 设为默认
                data.isDefault = true;
            }
            // Entries are appended after the current and mobile mails already in mData.
            mData.add(data);
        }
        // 2.是否设为了默认
        for (int i = 0; i < mData.size(); i++) {
            // Only on the -1 path is the stored address compared with each entry's mail. This
            // covers POP entries and the user's own addresses, and more than one entry may end up
            // marked.
            if (id == -1 && !TextUtils.isEmpty(defaultSenderAddress) && defaultSenderAddress.equals(mData.get(i).mail)) {
                mData.get(i).isDefault = true;
            }
        }

        // Runs on both the success path and the failure path of getPopAccount.
        showSenderHint();
    }

    /**
     * 展示默认邮箱
     */
    private void showSenderHint() {
        // An empty list reports nothing. Otherwise exactly one entry is sent as the hint, and the
        // whole list follows.
        if (mData != null && !mData.isEmpty()) {
            // The first marked entry wins; for entries [current, mobile(default), pop(default)]
            // the mobile entry is reported.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isDefault) {
                    mListener.onSetSenderHint(mData.get(i));
                    mListener.onSetData(mData);
                    return;
                }
            }

            // When nothing is marked, the first entry becomes the default in place, changing the
            // shared list the listener receives.
            mData.get(0).isDefault = true;
            mListener.onSetSenderHint(mData.get(0));
            mListener.onSetData(mData);
        }
    }

    /**
     * 添加当前邮箱和手机邮箱
     */
    private void addCurrentMailAndMobileEmail() {
        // The current mail is always added; the mobile mail is added only when non-empty. Both use
        // the account's fullName as display name.
        SenderSelectDialogBean currentMailBean = new SenderSelectDialogBean();
        currentMailBean.username = mAccount.getUserInfo().fullName;
        currentMailBean.mail = mAccount.getUserInfo().email;
        // Coming first, this entry is the fallback default in showSenderHint.
        mData.add(currentMailBean);

        if (!TextUtils.isEmpty(mAccount.getUserInfo().mobileEmail)) {
            SenderSelectDialogBean mobileMailBean = new SenderSelectDialogBean();
            mobileMailBean.username = mAccount.getUserInfo().fullName;
            mobileMailBean.mail = mAccount.getUserInfo().mobileEmail;
            mData.add(mobileMailBean);
        }
    }

    /**
     * Must be called before getAccontSettings, since its async results call the listener without a
     * null check.
     */
    public void setOnSetDataListener(OnSetDataListener listener) {
        mListener = listener;
    }
}
