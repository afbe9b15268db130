/*
 * Sends the compose screen's mail requests and builds the list of sender addresses. Each network
 * method turns the caller's params into a request body, subscribes on the io scheduler, delivers
 * on the main thread, and adds the subscription to the caller's CompositeDisposable, so disposing
 * that container cancels requests still pending. Results go to an optional OnNetResultListener.
 * The sender flow is a chain: getAccontSettings reads account attributes, adds the user's own
 * addresses, and then getPopAccount loads the POP sender accounts. addPopEmail marks the default,
 * and showSenderHint reports it through OnSetDataListener. That listener must be set before the
 * chain finishes, because it is called without a null check.
 */
package com.tortatix.module.mail.compose;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.mail.AttrsResult;
import com.tortatix.lib.base.model.mail.ComposeReplyMessageResult;
import com.tortatix.lib.base.model.mail.ComposeResult;
import com.tortatix.lib.base.model.mail.EditMessageResult;
import com.tortatix.lib.base.model.mail.ForwardMessagesResult;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.mail.RestoreDraftResult;
import com.tortatix.lib.base.model.mail.SaveDraftResult;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.model.user.Account;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComposeMessagePresenter {
    /**
     * Owned by the caller; this class only adds subscriptions to it and never disposes it.
     */
    CompositeDisposable mCompositeSubscription;
    /**
     * Sender choices built up by the sender flow. Nothing here clears the list, so running
     * getAccontSettings again appends another copy of each address.
     */
    List<SenderSelectDialogBean> mData  = new ArrayList<>();
    /**
     * Filled from the default_sender_address attribute on success; it decides which entry
     * addPopEmail marks as default when no POP id is involved.
     */
    String defaultSenderAddress = "" ;
    private OnSetDataListener mListener;

    public ComposeMessagePresenter(CompositeDisposable mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

    /**
     * Whether a response lands in onSuccess or onFailure is decided by ResultCallback. This method
     * only forwards the outcome, and a null listener simply discards it.
     */
    public void composeMessage(final Account mAccount, Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).compose(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ComposeResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(ComposeResult composeResult) {
                        if (listener != null) {
                            listener.onSuccess(composeResult);
                        }
                    }
                }));
    }

    /**
     * Same request pattern as composeMessage, with the body typed as a MessageContentResult.
     */
    public void readMessage(final Account mAccount, Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(mAccount).readMessage(RequestBodyUtil.getBody(params))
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
                    protected void onSuccess(MessageContentResult messageContentResult) {
                        if (listener != null) {
                            listener.onSuccess(messageContentResult);
                        }
                    }
                }));
    }

    /**
     * 保存到草稿箱
     */
    public void saveDraft(final Account account, Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(account).saveDraft(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SaveDraftResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(SaveDraftResult saveResult) {
                        if (listener != null) {
                            listener.onSuccess(saveResult);
                        }
                    }
                }));
    }

    /**
     * 恢复草稿
     */
    public void restoreDraft(final Account account,Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(account).restoreDraft(RequestBodyUtil.getBody(params))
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
                    protected void onSuccess(RestoreDraftResult restoreDraftResult) {
                        if (listener != null) {
                            listener.onSuccess(restoreDraftResult);
                        }
                    }
                }));
    }

    /**
     * 编辑邮件
     */
    public void editMessage(final Account account,Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(account).editMessage(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<EditMessageResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(EditMessageResult editMessageResult) {
                        if (listener != null) {
                            listener.onSuccess(editMessageResult);
                        }
                    }
                }));
    }

    /**
     * 彻底删除邮件
     */
    public void deleteMessages(final Account account, List<String> mailIdList, final OnNetResultListener<BaseResult> listener) {
        // Unlike the other calls, the body is built here: the given ids go under the "ids" key.
        Map<String, Object> params = new HashMap<>();
        params.put("ids", mailIdList);
        mCompositeSubscription.add(ApiClient.createApiService(account).deleteMessages(RequestBodyUtil.getBody(params))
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
                    protected void onSuccess(BaseResult baseResult) {
                        // A null or not-ok response is sent to onFailure with a fixed message, so
                        // the listener's onSuccess fires only for confirmed deletions.
                        if (baseResult == null || !baseResult.isOk()) {
                            onFailure(new CustomException("", "信件删除失败!"));
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess(baseResult);
                        }
                    }
                }));
    }


    /**
     * 回复邮件
     */
    public void composeReplayMessage(final Account account, Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(account).composeReplayMessage(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ComposeReplyMessageResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(ComposeReplyMessageResult composeReplyMessageResult) {
                        if (listener != null) {
                            listener.onSuccess(composeReplyMessageResult);
                        }
                    }
                }));
    }

    /**
     * 转发邮件
     * @param account 登录邮箱账号
     * @param params 请求参数
     * @param listener 请求结果回调
     */
    public void forwardMessages(final Account account, Map<String, Object> params, final OnNetResultListener listener) {
        mCompositeSubscription.add(ApiClient.createApiService(account).forwardMessages(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ForwardMessagesResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(ForwardMessagesResult forwardMessagesResult) {
                        if (listener != null) {
                            listener.onSuccess(forwardMessagesResult);

                        }
                    }
                }));
    }

    /**
     * Loads the POP sender accounts; defaoultsendId is the id parsed from an "@" address, or -1
     * when the default is a plain address.
     */
    private void getPopAccount(Account account,int defaoultsendId) {
        Map<String, Object> params = new HashMap<>();
        params.put("stats", true);
        mCompositeSubscription.add(ApiClient.createApiService(account).getPOPAccounts(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<POPAccountResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        // On failure the sender list is still completed with an empty POP list, so
                        // the user's own addresses are shown and one becomes the default.
                        addPopEmail(new ArrayList<>(), defaoultsendId);
                    }

                    @Override
                    protected void onSuccess(POPAccountResult POPAccountResult) {
                        if (POPAccountResult.isOk() && POPAccountResult.var != null) {
                            List<POPAccountResult.POPAccount> popData = POPAccountResult.var;
                            // POP entries are added and the hint is sent before the account
                            // setting below is updated.
                            addPopEmail(popData,defaoultsendId);
                            for (POPAccountResult.POPAccount POPAccount : popData) {
                                // For the account whose id matches the default, the JSON holds
                                // smtpHost, popWebId and username only when senderType is 2. For
                                // any other type, an empty JSON object is stored.
                                if (POPAccount.id == defaoultsendId) {
                                    JSONObject json = new JSONObject();
                                    if (POPAccount.senderType == 2) {
                                        try {
                                            json.put("smtpHost", "@");
                                            json.put("popWebId",defaoultsendId);
                                            json.put("username", POPAccount.username);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    AccountStore.updateAccountSetting(account, json.toString());
                                }
                            }

                        }
                    }
                }));
    }

    //获取当前账户设置信息
    public void getAccontSettings(final Account account) {
        // Asks for three attributes: the default sender address, replyf and addo. The last two are
        // saved into the account settings on success.
        Map<String, Object> params = new HashMap<>();
        List<Object> attrIds = new ArrayList<>();
        attrIds.add("default_sender_address");
        attrIds.add("replyf");
        attrIds.add("addo");
        params.put("attrIds", attrIds.toArray());
        mCompositeSubscription.add(ApiClient.createApiService(account).getAttrs(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<AttrsResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        // On failure no POP lookup runs; the list holds only the user's own
                        // addresses, and the first of them becomes the default.
                        addCurrentMailAndMobileEmail(account);
                        showSenderHint();
                    }

                    @Override
                    protected void onSuccess(AttrsResult result) {
                        // A response that is not ok, or has no var, ends the chain, so no sender
                        // data reaches the listener on this path.
                        if (result.isOk()&&result.var!=null) {
                            AccountStore.updateAccountSetting(account, result.var.addo,result.var.replyf);
                            // Own addresses are added before the POP lookup, so addPopEmail's
                            // match on the default address can also select them.
                            addCurrentMailAndMobileEmail(account);
                            defaultSenderAddress = result.var.default_sender_address;
                            //默认发件人地址为"@"加数字时，数字是代发账号的id
                            if (!TextUtils.isEmpty(defaultSenderAddress)&&defaultSenderAddress.startsWith("@")) {
                                if (TextUtils.isDigitsOnly(defaultSenderAddress.substring(1))) {
                                    int defaoultsendId = Integer.valueOf(defaultSenderAddress.substring(1));
                                    getPopAccount(account,defaoultsendId);

                                }
                            }else {
                                getPopAccount(account,-1);
                            }
                        }
                    }
                }));
    }

    /**
     * Each POP account is appended with its username as the address and its name as the display
     * name, and is marked default when its id matches. The second loop applies only for -1: it
     * marks every existing entry whose address equals defaultSenderAddress, including the user's
     * own addresses.
     */
    private void addPopEmail(List<POPAccountResult.POPAccount> popData,int defaoultsendId) {
        for (POPAccountResult.POPAccount POPAccount : popData) {
            SenderSelectDialogBean selectDialogBean = new SenderSelectDialogBean();
            selectDialogBean.mail = POPAccount.username;
            selectDialogBean.username = POPAccount.name;
            if (POPAccount.id == defaoultsendId){
                selectDialogBean.isDefault = true;
            }
            mData.add(selectDialogBean);
        }

        for (int i = 0;i<mData.size();i++){
            if (defaoultsendId == -1&&!TextUtils.isEmpty(defaultSenderAddress)&&defaultSenderAddress.equals(mData.get(i).mail)){
                mData.get(i).isDefault = true;
            }
        }
        showSenderHint();
    }

    /**
     * The first entry marked default wins. If none is marked, entry 0 is made the default. For
     * example, with [own, mobile, pop (default)], the hint is the POP entry. An empty list sends
     * no callback at all. The hint is always sent before the full list.
     */
    private void showSenderHint() {
        if (mData==null||mData.isEmpty()){
            return;
        }
        for (int i = 0;i<mData.size();i++){
            if (mData.get(i).isDefault){
                mListener.onSetSenderHint(mData.get(i));
                mListener.onSetData(mData);
                return;
            }
        }
        mData.get(0).isDefault = true;
        mListener.onSetSenderHint(mData.get(0));
        mListener.onSetData(mData);
    }

    /**
     * Adds the primary address and then the mobile address, both under fullName; an empty one is
     * skipped, and neither is marked default here.
     */
    private void addCurrentMailAndMobileEmail(Account account) {
        if (!TextUtils.isEmpty(account.getUserInfo().email)){
            SenderSelectDialogBean selectDialogBean = new SenderSelectDialogBean();
            selectDialogBean.username = account.getUserInfo().fullName;
            selectDialogBean.mail = account.getUserInfo().email;
            mData.add(selectDialogBean);
        }
        if (!TextUtils.isEmpty(account.getUserInfo().mobileEmail)){
            SenderSelectDialogBean selectDialogBean = new SenderSelectDialogBean();
            selectDialogBean.username = account.getUserInfo().fullName;
            selectDialogBean.mail = account.getUserInfo().mobileEmail;
            mData.add(selectDialogBean);
        }
    }

    public void setOnSetDataListener(OnSetDataListener listener) {
        this.mListener = listener;
    }


    /**
     * Receives the sender list result; onSetSenderHint always gets an entry that is inside the
     * list later passed to onSetData.
     */
    public interface OnSetDataListener {
        void onSetData(List<SenderSelectDialogBean> data);
        void onSetSenderHint(SenderSelectDialogBean selectedData);
    }
}
