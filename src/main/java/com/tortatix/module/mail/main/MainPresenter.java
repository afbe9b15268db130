/*
 * Loads mail, account, contact, calendar and app data from the server for the main mail screen,
 * and fills local caches with the results. Each request method builds a parameter map, calls an
 * ApiClient service, subscribes on the io scheduler, delivers the result on the main thread, and
 * adds the subscription to the shared CompositeDisposable. Results are either passed to a caller's
 * listener or written into AccountStore, FolderConfig, MessageTagManager or WMKV. Signature
 * loading is a chain: getUserSignatures, then getTeamSignatures, saveUserSignature,
 * getTeamSignature and saveTeamSignature, which share three fields. transformTortaTixMailFolders
 * and createTagFolder build the flat folder row list locally.
 */
package com.tortatix.module.mail.main;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.AccountConfig;
import com.tortatix.lib.base.config.FolderConfig;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.http.OnUnreadCountListener;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.contact.OrderBean;
import com.tortatix.lib.base.model.mail.AttrsResult;
import com.tortatix.lib.base.model.mail.DiscoveryStatusResult;
import com.tortatix.lib.base.model.mail.GetSignaturesResult;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageTagListResult;
import com.tortatix.lib.base.model.mail.TeamSignaturesResult;
import com.tortatix.lib.base.model.team.TeamInfoResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.MetaInfoResult;
import com.tortatix.lib.base.model.user.SearchContactResult;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.model.user.UserConfigResult;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.util.DeviceUtil;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.WebViewUtil;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.backend.MailBackend;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter {
    /**
     * Needed by WebViewUtil.wrapMessageContent when signatures are wrapped; it is held for the
     * presenter's whole lifetime.
     */
    private Context mContext;
    /**
     * Owned by the caller. Every request below is added here, so disposing it cancels pending
     * requests and their callbacks. This class never clears it itself.
     */
    private CompositeDisposable mCompositeSubscription;
    /**
     * Both arguments are stored as given. A null disposable would fail on the first request,
     * because every method calls add on it.
     */
    public MainPresenter(CompositeDisposable compositeSubscription, Context context) {
        this.mCompositeSubscription = compositeSubscription;
        this.mContext = context;
    }

    /**
     * 标签列表
     */
    public void listTags(final OnNetResultListener<MessageTagListResult> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("stats", true);
        params.put("threads", true);
        // Uses the shared ApiClient.INSTANCE service, unlike listTagsWithAllAccounts, which builds
        // one service per account. Because of observeOn, the callbacks run on the main thread, so
        // listeners may touch UI.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .listTags(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MessageTagListResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        // The listener is optional; with null, the outcome is simply dropped.
                        if (null != listener) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MessageTagListResult result) {
                        if (null != listener) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * Sends one independent tag request per online account. Responses can arrive in any order.
     * Each success seeds MessageTagManager for that account's email, and failures are ignored.
     * There is no completion callback, so callers cannot tell when every account has been loaded.
     * With a null or empty account list, nothing is sent.
     */
    public void listTagsWithAllAccounts(Context context) {
        List<Account> accountList = AccountStore.getOnlineAccountList();
        if (accountList!= null && !accountList.isEmpty()){

            // The account is final so that each callback reads the email of the account it was
            // created for, not the last one in the loop.
            for (final Account account : accountList) {
                Map<String, Object> params = new HashMap<>();
                params.put("stats", true);
                params.put("threads", true);
                mCompositeSubscription.add(ApiClient.createApiService(account)
                        .listTags(RequestBodyUtil.getBody(params))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new ResultCallback<MessageTagListResult>() {
                            @Override
                            protected void onFailure(CustomException e) {
                            }

                            @Override
                            protected void onSuccess(MessageTagListResult result) {
                                // A null result is skipped silently. The result's var is handed to
                                // MessageTagManager without a null check.
                                if (result != null) {
                                    String email = "";
                                    if (account.getUserInfo() != null) {
                                        email = account.getUserInfo().email;
                                    }
                                    // An account with no user info or an empty email gets no tag
                                    // data, because the tag store is keyed by email.
                                    if (!TextUtils.isEmpty(email)){
                                        //初始化标签数据
                                        MessageTagManager.getInstance().init(email,context.getApplicationContext(),result.var);
                                    }
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Plain pass-through of the team info request to an optional listener, with no caching.
     * getTeamCache sends the same request but follows it with an address book fetch.
     */
    public void getTeamInfo(final OnNetResultListener<TeamInfoResult> listener) {
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamInfoResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (null != listener) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(TeamInfoResult result) {
                        if (null != listener) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 获取签名
     */
    public void getUserSignatures() {
        Map<String, Object> params = new HashMap<>();
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .userConfig()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<UserConfigResult>() {
                    // A failed request clears both signatures, so drafts get no stale signature.
                    // The default account and its user info must be non-null here, because they
                    // are dereferenced without checks.
                    @Override
                    protected void onFailure(CustomException e) {
                        AccountStore.getDefaultAccount().getUserInfo().signature = "";
                        AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = "";
                    }

                    @Override
                    protected void onSuccess(UserConfigResult result) {
                        // If the response is not OK or has no var, nothing is changed, and the
                        // previously stored signatures stay.
                        if (result.isOk() && null != result.var){
                            //0:无签名，1:个人签名，其他:跟随企业签名
                            int signatureType = result.var.enableMobileSign;
                            // Routes on enableMobileSign. With 0, both signatures are cleared.
                            // With 1, the personal mobileSign text is used. With any other value,
                            // for example 2, the full signature list is fetched through
                            // getTeamSignatures, and the result is decided asynchronously there.
                            if (signatureType == 0){
                                AccountStore.getDefaultAccount().getUserInfo().signature = "";
                                AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = "";
                            }else if(1 == signatureType){
                                String userDefaultSignatureName = result.var.mobileSign;
                                // A personal setting with an empty signature text behaves like
                                // type 0.
                                if (TextUtils.isEmpty(userDefaultSignatureName)){
                                    AccountStore.getDefaultAccount().getUserInfo().signature = "";
                                    AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = "";
                                }else {
                                    String userSignaturePath = userDefaultSignatureName;
                                    // Unlike the paths in saveUserSignature and saveTeamSignature,
                                    // this branch stores the assembled HTML without passing it
                                    // through WebViewUtil.wrapMessageContent.
                                    String messageSignature = MessageTextUtils.assembleEmptyMessageWithSignature(userSignaturePath);
                                    feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature(userSignaturePath);
                                    AccountStore.getDefaultAccount().getUserInfo().signature = messageSignature;
                                    AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = feedBackSignatureHtmlContent;
                                }
                            }else {
                                getTeamSignatures();
                            }
                        }


                    }

                }));

    }

    /**
     * Fetches every signature defined for the user. Only an OK response with a non-null list
     * reaches saveUserSignature. Failures leave the stored signatures unchanged.
     */
    public void getTeamSignatures(){
        HashMap<String, Object> params = new HashMap<>();
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .getSignatures(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<GetSignaturesResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(GetSignaturesResult result) {
                        if (result.isOk() && null != result.var){
                            saveUserSignature(result);
                        }
                    }

                }));

    }

    /**
     * Chooses the signature in this order. First, a default personal signature with content. Next,
     * if a team entry has content, the choice is handed to getTeamSignature. Next, the first
     * personal signature with content. Last, an empty signature. Example: with [A default, empty],
     * [B, "x"] and [TEAM, "y"], no default qualifies and the team entry has content, so the team
     * path runs. If TEAM were empty, B's "x" would be used.
     */
    private void saveUserSignature(GetSignaturesResult result) {
        // Clears the shared fields first, so values from an earlier run cannot leak into this one.
        signatureHtmlContent = "";
        feedBackSignatureHtmlContent = "";
        GetSignaturesResult.Signature item = null;
        //个人签名
        for (GetSignaturesResult.Signature signature : result.var) {
            if (signature.isDefault && signature.id != GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(signature.content)) {
                item = signature;
            }
        }
        boolean isTeamSignature = false;
        //跟随团队签名
        if (null == item) {
            for (GetSignaturesResult.Signature signature : result.var) {
                if (signature.id == GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(signature.content)) {
                    isTeamSignature = true;
                    break;
                }
            }
        }

        // The team path finishes asynchronously. This method returns before the user info is
        // updated, and saveTeamSignature writes it later.
        if (isTeamSignature) {
            getTeamSignature(result);
        } else {
            //使用第一个签名
            if (null == item) {
                // This fallback stops at the first personal entry with content, in server order.
                for (GetSignaturesResult.Signature signature : result.var) {
                    if (signature.id != GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(signature.content)) {
                        item = signature;
                        break;
                    }
                }
            }

            // When nothing qualifies, the assembler still runs with an empty string, so the stored
            // value is the assembled empty template, not an empty string.
            if (null == item) {
                signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature("");
                feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature("");
            } else {
                signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature(item.content);
                feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature(item.content);
            }
            // Both stored signatures are wrapped for the default account, read again at this
            // moment rather than when the request started.
            AccountStore.getDefaultAccount().getUserInfo().signature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), signatureHtmlContent, true);
            AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), feedBackSignatureHtmlContent, true);
        }
    }

    /**
     * These fields carry intermediate HTML between the async callbacks and the save methods. Every
     * writer runs on the main thread through observeOn, so overlapping signature chains write to
     * the same fields.
     */
    String signatureHtmlContent = "";
    String feedBackSignatureHtmlContent = "";
    /**
     * Reset at the start of each team request. It is then set in every callback branch before
     * saveTeamSignature reads it.
     */
    boolean isTeamSignatureEmpty = true;

    /**
     * The team id comes from the default account's team info, which must be non-null. The original
     * signature list is passed along, so the fallback can choose a personal signature if the team
     * has none.
     */
    public void getTeamSignature(final GetSignaturesResult result) {
        isTeamSignatureEmpty = true;
        int teamId = AccountStore.getDefaultAccount().getTeamInfo().teamId;
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .teamSign(teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamSignaturesResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        // A failed team request is treated the same as a team with no signature,
                        // so the personal fallback in saveTeamSignature applies.
                        isTeamSignatureEmpty = true;
                        signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature("");
                        feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature("");
                        saveTeamSignature(feedBackSignatureHtmlContent,signatureHtmlContent, isTeamSignatureEmpty,result);
                    }

                    @Override
                    protected void onSuccess(TeamSignaturesResult result1) {

                        // Only an OK response with non-empty signHtml counts as a team signature.
                        // A non-OK response, a null var and blank HTML all take the empty path.
                        if (result1.isOk() && null != result1.var) {
                            if (!TextUtils.isEmpty(result1.var.signHtml)) {
                                isTeamSignatureEmpty = false;
                                signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature(result1.var.signHtml);
                                feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature(result1.var.signHtml);
                            } else {
                                isTeamSignatureEmpty = true;
                                signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature("");
                                feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature("");
                            }
                        } else {
                            isTeamSignatureEmpty = true;
                            signatureHtmlContent = MessageTextUtils.assembleEmptyMessageWithSignature("");
                            feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature("");
                        }
                        // Called from both callbacks, so the user info is updated whether or not
                        // the team request succeeded.
                        saveTeamSignature(feedBackSignatureHtmlContent,signatureHtmlContent, isTeamSignatureEmpty,result);
                    }
                }));
    }

    /**
     * The isTeamSignatureEmpty parameter shadows the field of the same name. When it is true, the
     * passed-in content is ignored and rebuilt from the first personal signature with content.
     * Example: team HTML is blank and the list holds [TEAM, "y"] and [B, "x"], so "x" is used.
     * With no personal content, an empty string is assembled.
     */
    private void saveTeamSignature(String feedBackContent, String signatureContent, boolean isTeamSignatureEmpty, GetSignaturesResult result) {
        //设置了【跟随企业签名】的邮箱，如果企业未设置签名，手机端使用【个人签名】。
        if (isTeamSignatureEmpty){
            String content = "";
            for (GetSignaturesResult.Signature signature :result.var){
                if (signature.id != GetSignaturesResult.TEAM_SIGNATURE_ID && !TextUtils.isEmpty(signature.content)) {
                    content = signature.content;
                    break;
                }
            }
            // The normal signature here uses assembleTeamMessageWithSignature, while the other
            // paths use assembleEmptyMessageWithSignature. The feedback variant is the same in all
            // paths.
            signatureHtmlContent = MessageTextUtils.assembleTeamMessageWithSignature(content);
            feedBackSignatureHtmlContent = MessageTextUtils.assembleFeedBackMessageWithSignature(content);
            AccountStore.getDefaultAccount().getUserInfo().signature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), signatureHtmlContent, true);
            AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), feedBackSignatureHtmlContent, true);
        }else {
            // When the team signature is non-empty, the HTML passed in from the callback is
            // wrapped and stored as it is.
            AccountStore.getDefaultAccount().getUserInfo().signature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), signatureContent, true);
            AccountStore.getDefaultAccount().getUserInfo().feedBackSignature = WebViewUtil.wrapMessageContent(mContext, AccountStore.getDefaultAccount(), feedBackContent, true);
        }
    }

    /**
     * Refreshes the folder cache of every online account, with one request per account. Accounts
     * with null user info or an empty email are skipped, because FolderConfig is keyed by email.
     * Failures are ignored, and there is no completion callback.
     */
    public void getAllFoldersWithAllAccount() {
        List<Account> accounts = AccountStore.getOnlineAccountList();
        if (accounts != null && !accounts.isEmpty()) {
            for (final Account account : accounts) {
                if (account != null && account.getUserInfo() != null && !TextUtils.isEmpty(account.getUserInfo().email)) {
                    // Captured as final, so each response is stored under the email of the account
                    // that requested it.
                    final String email = account.getUserInfo().email;
                    Map<String, Object> params = new HashMap<>();
                    params.put("stats", true);
                    params.put("threads", true);
                    params.put("flush", true);
                    mCompositeSubscription.add(ApiClient.createApiService(account)
                            .getAllMailFolders(RequestBodyUtil.getBody(params))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribeWith(new ResultCallback<MailFolderResult>() {
                                @Override
                                protected void onFailure(CustomException e) {
                                }

                                @Override
                                protected void onSuccess(MailFolderResult result) {
                                    // An empty folder list does not overwrite the cache, so a
                                    // previously stored list survives. getAllFolders, by contrast,
                                    // stores even an empty list.
                                    if (null != result && result.var != null && result.var.size() > 0) {
                                        FolderConfig.getInstance().setFolderList(email, result.var);
                                    }
                                }
                            }));
                }
            }
        }
    }

    /**
     * Fetches the default service's folders, caches them under the default account's email, and
     * then notifies the listener. The cache is written before the listener runs, so a listener
     * reading FolderConfig sees the new list.
     */
    public void getAllFolders(final OnNetResultListener<MailFolderResult> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("stats", true);
        params.put("threads", true);
        params.put("flush", true);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .getAllMailFolders(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MailFolderResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (null != listener) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MailFolderResult result) {
                        if (null != result && result.var != null) {
                            Account account = AccountStore.getDefaultAccount();
                            String email = "";
                            if (account != null && account.getUserInfo() != null) {
                                // With no default account or user info, the list is cached under
                                // an empty-string key.
                                email = account.getUserInfo().getEmail();
                            }
                            FolderConfig.getInstance().setFolderList(email, result.var);
                            if (null != listener) {
                                listener.onSuccess(result);
                            }
                        } else {
                            // A null result or null list is reported through this same callback's
                            // onFailure. The listener therefore gets a failure, and FolderConfig
                            // is not touched.
                            onFailure(new CustomException("", "获取文件夹失败"));
                        }
                    }
                }));
    }

    /**
     * Sums unreadMessageCount over every returned folder. For example, folders with 3 and 5 unread
     * give 8. Because it goes through getAllFolders, it also refreshes the FolderConfig cache as a
     * side effect. A failure reports 0, which callers cannot tell apart from having no unread
     * mail.
     */
    public void getAllUnReadCount(final OnUnreadCountListener listener) {
        getAllFolders(new OnNetResultListener<MailFolderResult>() {
            @Override
            public void onSuccess(MailFolderResult result) {
                int unRead = 0;
                if (result != null && result.var != null && result.var.size() != 0) {
                    for (MailFolderResult.FolderBean folderBean : result.var) {
                        if (folderBean != null && folderBean.stats != null) {
                            // Folders with null stats add nothing. The running total is converted
                            // to int after each addition.
                            unRead = (int) (unRead + folderBean.stats.unreadMessageCount);
                        }
                    }
                }
                if (null != listener) {
                    listener.onUnreadCount(unRead);
                }
            }

            @Override
            public void onFailure(CustomException e) {
                if (null != listener) {
                    listener.onUnreadCount(0);
                }
            }
        });
    }

    /**
     * Builds the flat row list for the folder panel, in this order: a label and one row per online
     * account, an add-account row, and an optional label with merged POP folders. Then come a
     * second label, DeferHandle, RedFlag, and Draft and Sent taken from data, with an optional
     * WaitBox after Draft. Last come the OtherBox group, the tag group and a trailing row. Beans
     * in data are modified in place (isFolder, and itemType for POP folders). The same objects end
     * up in the returned list.
     */
    public List<MailFolderResult.FolderBean> transformTortaTixMailFolders(List<MailFolderResult.FolderBean> data, MailFolderResult.FolderBean tagFolder) {
        List<MailFolderResult.FolderBean> targetList = new ArrayList<>();

        MailFolderResult.FolderBean label = new MailFolderResult.FolderBean();
        label.itemType = MailFolderResult.ITEM_TYPE_LABEL;
        label.labelName = "完美邮箱";
        targetList.add(label);

        List<Account> accountList = AccountStore.getOnlineAccountList();
        if (accountList != null && accountList.size() > 0) {
            for (Account account : accountList) {
                MailFolderResult.FolderBean mailBean = new MailFolderResult.FolderBean();
                // Every online account must have non-null user info. Its email is the row text,
                // and its uid lets the row identify the account.
                mailBean.name = account.getUserInfo().getEmail();
                mailBean.itemType = MailFolderResult.ITEM_ACCOUNT;
                mailBean.emailType = 10;
                // Account rows carry the InBox id and emailType 10. The POP rows made in
                // mergeMailList use 20, which lets the two kinds be told apart.
                mailBean.id = EnFolderType.InBox.getId();
                mailBean.accountId = account.getUserInfo().uid;
                targetList.add(mailBean);
            }
        }

        MailFolderResult.FolderBean addMailBean = new MailFolderResult.FolderBean();
        addMailBean.name = "添加邮箱";
        addMailBean.itemType = MailFolderResult.ITEM_ADD_ACCOUNT;
        targetList.add(addMailBean);

        //有合并的账号时添加其他邮箱
        boolean mergeMail = AccountConfig.getInstance().getAccountList(AccountStore.getDefaultEmail()).size() > 0;
        if (mergeMail) {
            MailFolderResult.FolderBean label2 = new MailFolderResult.FolderBean();
            label2.itemType = MailFolderResult.ITEM_TYPE_LABEL;
            label2.labelName = "其他邮箱";
            targetList.add(label2);

            // mergeMailList repeats the emptiness check and never returns null, so the null test
            // below never skips the add.
            List<MailFolderResult.FolderBean> mailMergeList = mergeMailList(data);
            if (mailMergeList != null) {
                targetList.addAll(mailMergeList);
            }
        }

        MailFolderResult.FolderBean label4 = new MailFolderResult.FolderBean();
        label4.itemType = MailFolderResult.ITEM_TYPE_LABEL;
        label4.labelName = "其他文件夹";
        targetList.add(label4);

        //添加文件夹
        if (data != null) {
            // Every bean in data is marked, including those filtered out below and the POP folders
            // already placed in the merged section.
            for (MailFolderResult.FolderBean folder : data) {
                folder.isFolder = 1;
            }
        }
        MailFolderResult.FolderBean folderBean1 = new MailFolderResult.FolderBean();
        folderBean1.id = EnFolderType.DeferHandle.getId();
        folderBean1.name = EnFolderType.DeferHandle.getName();
        folderBean1.parentId = -1;
        folderBean1.selectedResId = R.drawable.defer_hader;
        folderBean1.unSelectedResId = R.drawable.late_nor;
        targetList.add(folderBean1);

        MailFolderResult.FolderBean folderBean2 = new MailFolderResult.FolderBean();
        folderBean2.id = EnFolderType.RedFlag.getId();
        folderBean2.name = EnFolderType.RedFlag.getName();
        folderBean2.parentId = -1;
        targetList.add(folderBean2);

        //添加草稿箱 已发送 及其他文件夹
        MailFolderResult.FolderBean folderBean3 = new MailFolderResult.FolderBean();
        folderBean3.id = EnFolderType.OtherBox.getId();
        folderBean3.name = EnFolderType.OtherBox.getName();
        folderBean3.subFolderList = new ArrayList<>();
        folderBean2.parentId = -1;
        if (data != null) {
            for (MailFolderResult.FolderBean folderBean : data) {
                // Virus folders are dropped from every section.
                if (folderBean.id == EnFolderType.Virus.getId()) {
                    continue;
                }

                // Draft and Sent go to the top level in the order they appear in data. They still
                // fall through to the filter below, so their flags decide whether they also appear
                // under OtherBox.
                if (folderBean.id == EnFolderType.Draft.getId() || folderBean.id == EnFolderType.SentBox.getId()) {
                    targetList.add(folderBean);
                }
                //跳过除已删除、垃圾箱外的系统文件夹，以及无标记或代收的文件夹
                if ((folderBean.id != EnFolderType.Deleted.getId() && folderBean.id != EnFolderType.Trash.getId()
                        && folderBean.flags != null && folderBean.flags.system)
                        || folderBean.flags == null || folderBean.flags.pop) {
                    // Skips a folder when its flags are null, when it is a POP folder, or when it
                    // is a system folder other than Deleted or Trash. For example, a system Trash
                    // folder with pop false is kept under OtherBox, while a system Inbox is
                    // skipped.
                    continue;
                }
                folderBean3.subFolderList.add(folderBean);
            }
        }

        // The pending-send box is shown only when MessageFailStore has failed messages for the
        // email cached in WMKV under kv_user_email, which getMetaInfo writes. It is checked
        // against that cached value, not against AccountStore's default email.
        if (MessageFailStore.hasFailedMessage(WMKV.getString("kv_user_email"))) {

            MailFolderResult.FolderBean waitBox = new MailFolderResult.FolderBean();
            waitBox.id = EnFolderType.WaitBox.getId();
            waitBox.name = EnFolderType.WaitBox.getName();
            // WaitBox is inserted right after the first Draft row. The loop breaks at once, so the
            // shift from the insertion does not matter. If data contained no Draft folder, WaitBox
            // is not added at all.
            for (int i = 0; i < targetList.size(); i++) {
                if (targetList.get(i).id == EnFolderType.Draft.getId()) {
                    targetList.add(i+1,waitBox);
                    break;
                }
            }
        }

        MailFolderResult.FolderBean folderBean4 = new MailFolderResult.FolderBean();
        folderBean4.id = EnFolderType.NewFolder.getId();
        folderBean4.name = EnFolderType.NewFolder.getName();
        // The new-folder entry is added after the filtering loop, so it is always the last child
        // of OtherBox.
        folderBean3.subFolderList.add(folderBean4);

        // OtherBox goes after Draft, Sent and any WaitBox, because those were added to targetList
        // earlier.
        targetList.add(folderBean3);

        //标签
        if (tagFolder != null && tagFolder.subFolderList != null && targetList.size() > 0) {
            targetList.add(tagFolder);
        }

        // Levels, parent ids and selected icons are filled in over the whole list before the
        // trailing row is added, so that row is not processed by these two calls.
        MailBackend.addLevelAndParentId(targetList);
        MailBackend.addFolderSelectedResource(targetList);
        MailFolderResult.FolderBean lastBean = new MailFolderResult.FolderBean();
        lastBean.itemType = 6; //lastBean
        targetList.add(lastBean);
        return targetList;
    }

    /**
     * Returns the POP folders in data whose id is registered in AccountConfig under the default
     * email. It turns them into POP account rows with emailType 20 by modifying the original
     * beans. With null or empty data, or no configured accounts, it returns a new empty list,
     * never null.
     */
    private List<MailFolderResult.FolderBean> mergeMailList(List<MailFolderResult.FolderBean> originalData) {
        List<MailFolderResult.FolderBean> mailMergeList = new ArrayList<>();
        if (originalData == null || originalData.isEmpty()) {
            return mailMergeList;
        }
        if (AccountConfig.getInstance().getAccountList(AccountStore.getDefaultEmail()).isEmpty()) {
            return mailMergeList;
        }

        for (MailFolderResult.FolderBean folderBean : originalData) {
            if (folderBean.flags != null && folderBean.flags.pop) {
                if (AccountConfig.getInstance().isExist(AccountStore.getDefaultEmail(), folderBean.id)) {
                    folderBean.itemType = MailFolderResult.ITEM_POP_ACCOUNT; //mergeMailBean
                    folderBean.emailType = 20;
                    mailMergeList.add(folderBean);
                }
            }
        }
        return mailMergeList;
    }

    /***
     * 创建团队文件夹
     */
    private MailFolderResult.FolderBean createTeamFolder() {
        // Builds a TeamBox group holding WeekBox, TaskBox, ApproveBox and VacateBox as level-1
        // children, in that order. The children get no parentId here, only the group gets -1.
        MailFolderResult.FolderBean weekBox = new MailFolderResult.FolderBean();
        weekBox.id = EnFolderType.WeekBox.getId();
        weekBox.name = EnFolderType.WeekBox.getName();
        weekBox.level = 1;

        MailFolderResult.FolderBean taskBox = new MailFolderResult.FolderBean();
        taskBox.id = EnFolderType.TaskBox.getId();
        taskBox.name = EnFolderType.TaskBox.getName();
        taskBox.level = 1;

        MailFolderResult.FolderBean approveBox = new MailFolderResult.FolderBean();
        approveBox.id = EnFolderType.ApproveBox.getId();
        approveBox.name = EnFolderType.ApproveBox.getName();
        approveBox.level = 1;

        MailFolderResult.FolderBean vacateBox = new MailFolderResult.FolderBean();
        vacateBox.id = EnFolderType.VacateBox.getId();
        vacateBox.name = EnFolderType.VacateBox.getName();
        vacateBox.level = 1;

        MailFolderResult.FolderBean teamWorkBox = new MailFolderResult.FolderBean();
        teamWorkBox.id = EnFolderType.TeamBox.getId();
        teamWorkBox.name = EnFolderType.TeamBox.getName();
        teamWorkBox.selectedResId = R.drawable.ct_team_selected;
        teamWorkBox.unSelectedResId = R.drawable.ct_team_normal;

        teamWorkBox.subFolderList = new ArrayList<>();
        teamWorkBox.parentId = -1;
        teamWorkBox.subFolderList.add(weekBox);
        teamWorkBox.subFolderList.add(taskBox);
        teamWorkBox.subFolderList.add(approveBox);
        teamWorkBox.subFolderList.add(vacateBox);
        return teamWorkBox;
    }

    /**
     * Builds the tag group for the folder list. Tags whose key is null or starts with ":" are
     * skipped. The others get consecutive ids after the TagBox id, in the iteration order of the
     * given map. Example: with a TagBox id of 100 and tags a, :x and b, a gets 101 and b gets 102.
     * tagId ends at 103, so the new-tag row gets 104. With a null or empty map, only the new-tag
     * row is added, with id 0.
     */
    public MailFolderResult.FolderBean createTagFolder(Map<String, MessageTagStyle> tags) {
        MailFolderResult.FolderBean folderBean = null;
        if (tags != null && !tags.isEmpty()) {
            folderBean = new MailFolderResult.FolderBean();
            folderBean.id = EnFolderType.TagBox.getId();
            folderBean.name = EnFolderType.TagBox.getName();
            folderBean.level = 0;
            folderBean.parentId = -1;
            folderBean.selectedResId = R.drawable.ct_tag_icon_selected;
            folderBean.unSelectedResId = R.drawable.ct_tag_icon_normal;
            folderBean.subFolderList = new ArrayList<>();
            int tagId = folderBean.id + 1;
            for (MessageTagStyle tag : tags.values()) {
                // A tag whose key is null is skipped too, not only the ":" keys.
                if (tag.key != null && !tag.key.startsWith(":")) {
                    MailFolderResult.FolderBean tagBean = new MailFolderResult.FolderBean();
                    tagBean.id = tagId++;
                    tagBean.name = tag.text;
                    tagBean.level = 1;
                    tagBean.parentId = folderBean.id;
                    folderBean.subFolderList.add(tagBean);
                }
            }
            MailFolderResult.FolderBean newTag = new MailFolderResult.FolderBean();
            newTag.id = tagId + 1;
            newTag.name = "新建标签";
            newTag.level = 1;
            newTag.parentId = folderBean.id;
            folderBean.subFolderList.add(newTag);
        } else {
            // In this branch the group's level is not set, unlike the non-empty branch, which sets
            // it to 0. The icons and parent id match.
            folderBean = new MailFolderResult.FolderBean();
            folderBean.subFolderList = new ArrayList<>();
            folderBean.id = EnFolderType.TagBox.getId();
            folderBean.name = EnFolderType.TagBox.getName();
            folderBean.parentId = -1;
            folderBean.selectedResId = R.drawable.ct_tag_icon_selected;
            folderBean.unSelectedResId = R.drawable.ct_tag_icon_normal;
            MailFolderResult.FolderBean newTag = new MailFolderResult.FolderBean();
            newTag.id = 0;
            newTag.name = "新建标签";
            newTag.level = 1;
            newTag.parentId = folderBean.id;
            folderBean.subFolderList.add(newTag);
        }
        return folderBean;
    }

    /***
     * 获取通讯录
     */
    public void getContactsData() {
        // Loads the default account's address book, sorted by FN, with only the listed attributes.
        // The account is read once and captured, so the response updates that account even if the
        // default account changes before it arrives. Failures and non-OK results are ignored.
        final Account account = AccountStore.getDefaultAccount();
        Map<String, Object> params = new HashMap<>();
        ArrayList<String> returnAttrs = new ArrayList<>();
        returnAttrs.add("id");
        returnAttrs.add("FN");
        returnAttrs.add("EMAIL;PREF");
        returnAttrs.add("TEL;CELL;VOICE");
        returnAttrs.add("groups");
        returnAttrs.add("TEL;HOME;VOICE");

        ArrayList<OrderBean> orders = new ArrayList<>();
        orders.add(new OrderBean("FN", false));

        // The lists are turned into arrays before going into the body map.
        params.put("returnAttrs", returnAttrs.toArray());
        params.put("operator", "or");
        params.put("orders", orders.toArray());

        mCompositeSubscription.add(ApiClient.createApiService(account)
                .searchContacts(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<SearchContactResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(SearchContactResult result) {
                        if (result.isOk()) {
                            AccountStore.updateAccountContacts(account, result.var);
                        }
                    }

                }));

    }

    /***
     * 获取组织架构
     */
    public void getTeamCache() {
        // Two-step load: team info first, then the address book for that team through getTeamData.
        // When the result is OK, var must be non-null, because its teamId is read directly.
        // Failures at either step are silent.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .teaminfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamInfoResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(TeamInfoResult teamInfoResult) {
                        if (teamInfoResult.isOk()) {
                            getTeamData(teamInfoResult.var.teamId);
                        }
                    }
                }));
    }

    /**
     * The team id is sent both as a direct argument and as teamID in the parameter map. An OK
     * response replaces the cached departments and users on the default account's contact store,
     * using whichever account is default when the response arrives.
     */
    private void getTeamData(final int teamId) {
        Map<String, Object> params = new HashMap<>();
        params.put("teamID", teamId);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .address(teamId, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<TeamAddressResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(TeamAddressResult teamAddressResult) {
                        if (teamAddressResult.isOk()) {
                            AccountStore.getDefaultAccount().getUserContact().cachedTeamDepartmentList(teamAddressResult.var.departmentList);
                            AccountStore.getDefaultAccount().getUserContact().cachedTeamUser(teamAddressResult.var.userList);
                        }
                    }
                }));
    }

    /***
     * 检查更新
     */
    public <T> void checkUpdate(Context context, final OnNetResultListener<VersionResult> listener) {
        // DeviceUtil is given the application context, so the request does not keep the caller's
        // context.
        Context applicationContext = context.getApplicationContext();
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .checkVersion("Android", DeviceUtil.getVersionName(applicationContext), DeviceUtil.getVersionCode(applicationContext), DeviceUtil.getDeviceId(applicationContext))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<VersionResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (null != listener) {
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(VersionResult result) {
                        if (null != listener) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 获取用户信息
     */
    public <T> void getMetaInfo(final OnNetResultListener<MetaInfoResult> onNetResultListener) {
        // Requests user and registration info. When user info is present, type, name, email and
        // mobile email are saved to WMKV before the listener runs. The email saved here is the key
        // transformTortaTixMailFolders uses for failed messages.
        final Map<String, Object> params = new HashMap<>();
        params.put("userInfo", true);
        params.put("regInfo",true);
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .getMetaInfo(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<MetaInfoResult>() {
                    @Override
                    protected void onFailure(CustomException e) {
                        if (null != onNetResultListener) {
                            onNetResultListener.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(MetaInfoResult result) {

                        if (null != result && null != result.var && null != result.var.userInfo) {
                            WMKV.setInt("key_account_type", result.var.userInfo.type);
                            WMKV.setString("kv_user_name", result.var.userInfo.fullName);
                            WMKV.setString("kv_user_email", result.var.userInfo.email);
                            WMKV.setString("kv_user_mobile_email", result.var.userInfo.mobileEmail);
                        }

                        // The listener is called even when the result or its user info is null, so
                        // listeners must check the result themselves.
                        if (null != onNetResultListener) {
                            onNetResultListener.onSuccess(result);
                        }
                    }
                }));
    }

    /***
     * 获取账号属性 replyf、addo
     */
    public void getAttrs() {
        // Fetches the replyf and addo attributes of the default account captured at call time.
        // updateAccountSetting takes them in the order addo, then replyf, the reverse of the
        // request list. Failures and non-OK results leave the settings unchanged.
        final Account account = AccountStore.getDefaultAccount();
        Map<String, Object> params = new HashMap<>();
        ArrayList<String> returnAttrs = new ArrayList<>();
        returnAttrs.add("replyf");
        returnAttrs.add("addo");
        params.put("attrIds", returnAttrs.toArray());
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .getAttrs(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<AttrsResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(AttrsResult result) {
                        if (result.isOk() && result.var != null) {
                            AccountStore.updateAccountSetting(account, result.var.addo, result.var.replyf);
                        }
                    }
                }));
    }

    /**
     * 上报日志
     */
    public void recordLogs(Account account, Map map) {
        // Sends the given map as a log entry for the given account and ignores the outcome,
        // whether it succeeds or fails.
        mCompositeSubscription.add(ApiClient.createApiService(account)
                .recordLogs(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<BaseResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(BaseResult result) {

                    }
                }));
    }
    /**
     * 获取 discovery 数量
     */
    public void discoveryCount(Map map, final OnNetResultListener<DiscoveryStatusResult> listener) {
        // The listener is called only for an OK response with a non-null var. Failures produce no
        // callback at all. The listener must be non-null, because it is dereferenced without a
        // check.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .discoveryCount(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<DiscoveryStatusResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(DiscoveryStatusResult result) {
                        if (result.isOk() && result.var != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }

    /**
     * 获取日历分组列表
     */
    public void getCalendarGroups(final OnNetResultListener<CalendarListResult> listener) {
        // Same contract as discoveryCount: only OK responses with data reach the listener,
        // failures are dropped, and a null listener would fail on success.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .retrieveAllInit()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CalendarListResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(CalendarListResult result) {
                        if (result.isOk() && result.var != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }
    /**
     * 获取日历事件列表
     */
    public void getCalendarEvents(Map map, final OnNetResultListener<EventListResult> listener) {
        // The map is sent as the request body as given, so the caller decides the date range
        // fields. Only OK responses with data reach the listener, and it must be non-null.
        mCompositeSubscription.add(ApiClient.INSTANCE.getApiService()
                .getEventsByDate(RequestBodyUtil.getBody(map))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<EventListResult>() {
                    @Override
                    protected void onFailure(CustomException e) {

                    }

                    @Override
                    protected void onSuccess(EventListResult result) {
                        if (result.isOk() && result.var != null) {
                            listener.onSuccess(result);
                        }
                    }
                }));
    }
}
