/*
 * Sends server requests for reading and handling a mail message and reports the outcome to the
 * caller. Each public method builds a request body from a caller map, a JSON string or fields of
 * its arguments, asks ApiClient for a service bound to the given account, runs the call on the
 * RxJava io scheduler and delivers the result on the Android main thread. Each subscription's
 * disposable is added to the CompositeDisposable handed to the constructor, so its owner can
 * cancel pending calls together. Most methods forward success or failure to an optional
 * OnNetResultListener. getContactsData and saveContactsData also write the account's contacts
 * through AccountStore, and analyse and operate turn a non-ok reply into a failure.
 */
package com.tortatix.module.mail.read;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.bean.DialogAddress;
import com.tortatix.lib.base.enums.EnAskJoinType;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.contact.OrderBean;
import com.tortatix.lib.base.model.mail.ApprovalMailResult;
import com.tortatix.lib.base.model.mail.AskJoinTeamResult;
import com.tortatix.lib.base.model.mail.CommonApprovalStatusResult;
import com.tortatix.lib.base.model.mail.InviteData;
import com.tortatix.lib.base.model.mail.LeaveApprovalStatusResult;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageDecryptResult;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.ReplyMessageResult;
import com.tortatix.lib.base.model.mail.SendReceiptResult;
import com.tortatix.lib.base.model.mail.TaskFinishResult;
import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CreateContactResult;
import com.tortatix.lib.base.model.user.MailEventInfoResult;
import com.tortatix.lib.base.model.user.SearchContactResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadMessagePresenter {
    /**
     * Container owned by the caller. Each request method adds its subscription here, and nothing
     * in this class clears or disposes it, so cancelling is left to the owner. Once a
     * CompositeDisposable is disposed, it disposes anything added later at once, so requests made
     * after that point never complete.
     */
    CompositeDisposable mCompositeSubscription;

    /**
     * Keeps the given container rather than creating one, so these requests share a lifetime with
     * the owner's other subscriptions. No null check is made here, and a null container would
     * throw on the first add.
     */
    public ReadMessagePresenter(CompositeDisposable mCompositeSubscription) {
        this.mCompositeSubscription = mCompositeSubscription;
    }

    /**
     * Posts the map unchanged as the body of readMessage and hands back a MessageContentResult.
     * subscribeOn(io) moves the network work off the main thread wherever it sits in the chain.
     * observeOn(mainThread) makes the ResultCallback run on the UI thread, so the listener may
     * touch views.
     */
    public void readMessage(Account mAccount, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(mAccount).readMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageContentResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        // With a null listener the request still runs, but its outcome is dropped.
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageContentResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * Same pipeline as readMessage, but it calls getMessageInfos and yields a MessageListResult.
     * The listener is raw-typed, so nothing checks at compile time that the caller expects a
     * MessageListResult.
     */
    public void getMessageInfo(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getMessageInfos(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Same as getMessageInfo except that the endpoint is getThreadMessageInfos. Result type,
     * threading and null-listener handling match.
     */
    public void getThreadMessageInfos(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getThreadMessageInfos(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageListResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageListResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * For callers that already hold a serialised body. The JSON string goes through
     * RequestBodyUtil.getBodyFromJson instead of being built from a map, and the call reaches the
     * same updateMessageInfos endpoint as the map form, with a BaseResult reply.
     */
    public void updateMessageInfosFromJson(Account account, String json, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).updateMessageInfos(RequestBodyUtil.getBodyFromJson(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Map form of the update. Both forms share endpoint and callback handling, so a change to one
     * response path belongs in the other as well.
     */
    public void updateMessageInfos(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).updateMessageInfos(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Sends a JSON string to updateMessageInfosForDeferHandle. The body is built by
     * RequestBodyUtil.getBodyForDeferHandler rather than getBodyFromJson, so any shaping this
     * endpoint needs lives in that helper. Unlike the plain update methods, the listener is typed
     * to BaseResult.
     */
    public void updateMessageInfosForWaitHandlerByJson(Account account, String json, OnNetResultListener<BaseResult> onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).updateMessageInfosForDeferHandle(RequestBodyUtil.getBodyForDeferHandler(json))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })
        );
    }

    /**
     * Map overload of the method above. It uses the getBodyForDeferHandler overload that takes a
     * map and has the same endpoint, result type and listener handling.
     */
    public void updateMessageInfosForWaitHandler(Account account, Map<String, Object> map, OnNetResultListener<BaseResult> onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).updateMessageInfosForDeferHandle(RequestBodyUtil.getBodyForDeferHandler(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })
        );
    }

    /**
     * Posts the map to recallMessage and passes the BaseResult on as it comes. No local message
     * state is changed here, so the caller must refresh its own view of the message after success.
     */
    public void recallMessage(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).recallMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }


    /**
     * No decryption happens locally. The map is sent to decryptMessage, and the returned
     * MessageDecryptResult goes to the listener on the main thread.
     */
    public void decryptMessageContent(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).decryptMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageDecryptResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageDecryptResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Posts the map to sendMessageReceipt and passes the SendReceiptResult to the listener. No
     * keys are added or checked here.
     */
    public void sendMessageReceipt(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).sendMessageReceipt(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SendReceiptResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(SendReceiptResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * The same id is passed as both arguments of getTaskStatus, so the two values sent are always
     * equal. No body is built; the arguments go straight to the service method.
     */
    public void getTaskStatus(Account account, String id, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getTaskStatus(id, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TaskStatusResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(TaskStatusResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }


    /**
     * Posts the map to finishTask and returns a TaskFinishResult. Fetching the status before or
     * after finishing is up to the caller; nothing here chains the two calls.
     */
    public void finishTask(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).finishTask(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TaskFinishResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(TaskFinishResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Unlike getTaskStatus and getLeaveApprovalStatus, the two service arguments are distinct:
     * encryptId first, then encryptTaskId. Swapping them at a call site would still compile, since
     * both are strings.
     */
    public void getCommonApprovalStatus(Account account, String encryptId, String encryptTaskId, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getCommonApprovalStatus(encryptId, encryptTaskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CommonApprovalStatusResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(CommonApprovalStatusResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Calls approvalMailV2 with the map as body and delivers an ApprovalMailResult. The map's keys
     * pass through unchanged.
     */
    public void approvalMail(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).approvalMailV2(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ApprovalMailResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(ApprovalMailResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                })

        );
    }

    /**
     * Calls the service method named replayMessage with the map body and delivers a
     * ReplyMessageResult to the listener.
     */
    public void replyMessage(Account account, Map<String, Object> map, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).replayMessage(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<ReplyMessageResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(ReplyMessageResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }

                    }
                })

        );
    }

    /**
     * encryptId fills both arguments of getLeaveApprovalStatus, the same pattern as getTaskStatus.
     */
    public void getLeaveApprovalStatus(Account account, String encryptId, OnNetResultListener onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getLeaveApprovalStatus(encryptId, encryptId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<LeaveApprovalStatusResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(LeaveApprovalStatusResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }

                    }
                })

        );
    }

    /**
     * Builds the body from the invite instead of a caller map. email, teamId and userId come from
     * inviteData, and status is action.getCode(), so the EnAskJoinType passed in decides which
     * code is sent. action and inviteData are read before the request starts, so both must be
     * non-null or the call throws before anything is added to the container.
     */
    public void approveJoinTeam(Account account, EnAskJoinType action, InviteData inviteData, OnNetResultListener<BaseResult> onNetResultListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", inviteData.email);
        params.put("status", action.getCode());
        params.put("teamId", inviteData.teamId);
        params.put("userId", inviteData.userId);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).approveJoinTeam(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }

                    }
                })
        );
    }

    /**
     * Passes oldUserId and teamId straight to getAskJoinTeamStatus, with no request body. The
     * listener is typed to AskJoinTeamResult.
     */
    public void getAskJoinStatus(Account account, int oldUserId, int teamId, OnNetResultListener<AskJoinTeamResult> onNetResultListener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).getAskJoinTeamStatus(oldUserId, teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<AskJoinTeamResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(AskJoinTeamResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }

                    }
                })

        );
    }


    /**
     * Sends a transferDepartment request built from the arguments. joinTeamPosition is sent
     * unchanged as departmentId, and teamId comes from inviteData. inviteData must be non-null
     * because its fields are read before the call.
     */
    public void transferTeamUser(Account account, int joinTeamPosition, InviteData inviteData, OnNetResultListener<BaseResult> onNetResultListener) {
        Map<String, Object> map = new HashMap();
        map.put("departmentId", joinTeamPosition);
        map.put("teamId", inviteData.teamId);
        // Concatenating with an empty string sends the user id as text: a userId of 42 becomes
        // "42", one id in the teamUserIds field.
        map.put("teamUserIds", inviteData.userId + "");
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).transferDepartment(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseResult result) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }

                    }
                })
        );
    }

    /**
     * Searches contacts with fixed settings and, on an ok reply, stores the result as the
     * account's contacts. The body asks for six attributes, sets operator to "or" and sorts on FN.
     * No other criteria are added here.
     */
    public void getContactsData(Account account, OnNetResultListener<SearchContactResult> onNetResultListener) {
        Map<String, Object> map = new HashMap<>();
        List<String> returnAttrs = new ArrayList<>();
        returnAttrs.add("id");
        returnAttrs.add("FN");
        returnAttrs.add("EMAIL;PREF");
        returnAttrs.add("TEL;CELL;VOICE");
        returnAttrs.add("groups");
        returnAttrs.add("TEL;HOME;VOICE");
        List<OrderBean> mOrder = new ArrayList<>();
        mOrder.add(new OrderBean("FN", false));
        // The lists are turned into arrays with toArray before going into the map, so the body
        // builder receives Object arrays, not List objects.
        map.put("returnAttrs", returnAttrs.toArray());
        map.put("operator", "or");
        map.put("orders", mOrder.toArray());
        // The request and its callback follow the same threading as the other methods. Only the
        // onSuccess branch differs.
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).searchContacts(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SearchContactResult>() {
                    @Override
                    protected void onSuccess(SearchContactResult result) {
                        // The cache is written only for an ok result, and before the listener
                        // runs, so the listener is called after AccountStore.updateAccountContacts
                        // has finished. A non-ok result still reaches onSuccess, so the caller
                        // must check isOk itself.
                        if (result.isOk()) {
                            AccountStore.updateAccountContacts(account, result.var);
                        }
                        if (onNetResultListener != null) {
                            onNetResultListener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        if (onNetResultListener != null) {
                            onNetResultListener.onFailure(ex);
                        }
                    }
                })
        );
    }

    /**
     * Creates one contact from a DialogAddress. On an ok reply it appends that contact to the
     * account's in-memory list and writes the list back through AccountStore. Remark and phone are
     * sent empty, groups is an empty list, and autosaveHitCounter true goes along with the
     * one-item items array. The listener is used without a null check in both callbacks, so
     * callers must pass one.
     */
    public void saveContactsData(Account account, DialogAddress dialogAddress, OnNetResultListener<CreateContactResult> onNetResultListener) {
        ArrayList<ContactBean> items = new ArrayList<>();
        ArrayList<String> groups = new ArrayList<>();
        ContactBean contactBean = new ContactBean();
        // An empty dialog name falls back to getName on the address. For example, an address whose
        // text before '@' is joe gives the name joe.
        contactBean.name = TextUtils.isEmpty(dialogAddress.name) ? getName(dialogAddress.address) : dialogAddress.name;
        contactBean.email = dialogAddress.address;
        contactBean.remark = "";
        contactBean.phone = "";
        contactBean.groups = groups;
        items.add(contactBean);
        HashMap<String, Object> params = new HashMap<>();
        // The single contact is sent as an array under items, matching the array form used for the
        // lists in getContactsData.
        params.put("items", items.toArray());
        params.put("autosaveHitCounter", true);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).createContact(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CreateContactResult>() {

                    @Override
                    protected void onSuccess(CreateContactResult result) {
                        if (result != null && result.isOk()) {
                            // The same ContactBean that was sent is appended; nothing from the
                            // reply is merged into it. The whole cached list is then saved. The
                            // raw ArrayList cast requires getCachedContacts to return an
                            // ArrayList, otherwise a ClassCastException is thrown here.
                            account.getUserContact().getCachedContacts().add(contactBean);
                            AccountStore.updateAccountContacts(account, (ArrayList) account.getUserContact().getCachedContacts());
                        }

                        // Runs for ok and non-ok replies alike; only the cache update depends on
                        // isOk.
                        onNetResultListener.onSuccess(result);
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        onNetResultListener.onFailure(ex);
                    }
                })
        );
    }


    private String getName(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        if (address.contains("@")) {
            return address.split("@")[0];
        } else {
            return address;
        }

    }

    /**
     * Posts calendarId and eventId under the keys calendar and id. Unlike the generic methods, a
     * non-ok reply becomes a failure: the listener gets a CustomException built from the result's
     * code and message. onSuccess therefore only sees ok results. The listener is not null-checked
     * and must be supplied.
     */
    public void analyse(Account account, String calendarId, String eventId, OnNetResultListener<MailEventInfoResult> onNetResultListener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("calendar", calendarId);
        params.put("id", eventId);
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).analyse(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MailEventInfoResult>() {
                    // The ok check is made here, on the main thread, after ResultCallback has
                    // already classed the reply as a success. This adds a second filter on top of
                    // ResultCallback's own rules.
                    @Override
                    protected void onSuccess(MailEventInfoResult result) {
                        if (result != null && result.isOk()) {
                            onNetResultListener.onSuccess(result);
                        } else {
                            onNetResultListener.onFailure(new CustomException(result.code, result.message));
                        }
                    }

                    @Override
                    protected void onFailure(CustomException ex) {
                        onNetResultListener.onFailure(ex);
                    }
                })
        );
    }

    /**
     * Passes operate and eventId straight to the service method, with no body. It uses the same
     * ok/failure split as analyse, so the listener's onSuccess receives only ok
     * MailEventInfoResult values.
     */
    public void operate(Account account, int operate, long eventId, OnNetResultListener<MailEventInfoResult> onNetResultListener){
        mCompositeSubscription.add(ApiClient.INSTANCE.createApiService(account).operate(operate, eventId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MailEventInfoResult>() {
                    @Override
                    protected void onSuccess(MailEventInfoResult result) {
                        if (result != null && result.isOk()) {
                            onNetResultListener.onSuccess(result);
                        } else {
                            onNetResultListener.onFailure(new CustomException(result.code, result.message));
                        }
                    }

                    // Transport and parsing errors arrive here from ResultCallback and go to the
                    // listener unchanged. Non-ok replies reach the listener through the exception
                    // built in onSuccess.
                    @Override
                    protected void onFailure(CustomException ex) {
                        onNetResultListener.onFailure(ex);
                    }
                })
        );
    }
}
