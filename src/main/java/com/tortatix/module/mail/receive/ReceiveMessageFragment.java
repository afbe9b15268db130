/*
 * Shows the message list of whichever mail folder is current and keeps it in step with the server,
 * the selection state and the home screen. A folder change arrives through the activity-scoped
 * HomeViewModel. drawerItemChanged then stores it in helper along with a tag filter and calls one
 * of the loaders: listMessages, listMessageForTag or listMessageForDeferHandle. Each loader fills
 * MessageListAdapter, and the refresh layout's state decides whether rows are replaced or paged
 * in. All loaders share helper.mStart and helper.mSize as paging state. Two handlers drive a
 * repeating list refresh and third-party account sync polling, and RxBus events bring back the
 * bulk actions taken in manager mode.
 */
package com.tortatix.module.mail.receive;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.AccountConfig;
import com.tortatix.lib.base.config.EmailConfig;
import com.tortatix.lib.base.config.FolderConfig;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.dialog.MessageListBottomSheetDialog;
import com.tortatix.lib.base.dialog.NotificationDialog;
import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent;
import com.tortatix.lib.base.event.ChangeSkinEvent;
import com.tortatix.lib.base.event.CountDownTimerEvent;
import com.tortatix.lib.base.event.DrawerLayoutOpenEvent;
import com.tortatix.lib.base.event.HideDialogEvent;
import com.tortatix.lib.base.event.HomeManagerActionEvent;
import com.tortatix.lib.base.event.HomeManagerActionEvent2;
import com.tortatix.lib.base.event.MaskLayerClickEvent;
import com.tortatix.lib.base.event.MaskLayerCloseEvent;
import com.tortatix.lib.base.event.MaskLayerOpenEvent;
import com.tortatix.lib.base.event.RefreshBadgeCountEvent;
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.event.RefreshTagListEvent;
import com.tortatix.lib.base.event.ReportShowMessageEvent;
import com.tortatix.lib.base.event.RevokeEvent;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.HttpConstants;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.model.mail.ListMessageForDeferBean;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.mail.MessageTagBean;
import com.tortatix.lib.base.model.mail.MessageTagListResult;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.mail.PopImapConfig;
import com.tortatix.lib.base.model.mail.UpdateMessageTagResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseFragment;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.NetworkUtil;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.lib.base.util.SettingUtil;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.lib.base.viewmodel.HomeViewModel;
import com.tortatix.lib.base.widget.WMRefreshLayout;
import com.tortatix.lib.base.widget.adview.AdViewHelper;
import com.tortatix.lib.base.widget.decoration.GroupTimeDividerItemDecoration;
import com.tortatix.lib.base.widget.sticky.StickySectionDecoration;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.accounts.helper.AccountPresenter;
import com.tortatix.module.mail.compose.ComposeMessagePresenter;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.mail.main.MainPresenter;
import com.tortatix.module.mail.read.view.ComposePopupWindow;
import com.tortatix.module.mail.receive.adapter.MessageListAdapter;
import com.tortatix.module.mail.receive.view.TagPanel;
import com.tortatix.module.mail.tag.SelectTagPresenter;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReceiveMessageFragment extends BaseFragment {


    private RelativeLayout rlTitleBar;
    private RelativeLayout rlManagerTopBar;
    private TextView tvManagerTopAllSelected;
    private TextView tvManagerTopComplete;
    private TextView tvFolderName;
    private TextView tvTagLabel;
    private ImageView ivDrawerAction;
    private ImageView ivSearchIcon;
    private ImageView ivEditAction;
    private ImageView ivArrow;
    /**
     * Created in onCreate rather than in initialize, so the same adapter and its selection state
     * outlive the view and are set on the new RecyclerView each time initialize runs.
     */
    private MessageListAdapter mMessageListAdapter;
    private WMRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the shared paging and filter state. mCurFolder, mCurTagBean, mStart and mSize are read
     * by every loader below, and the adapter is constructed with this same instance.
     */
    private ReceiveMessageHelper helper;
    private ReceiveMessagePresenter presenter;
    private FrameLayout flMaskLayer;
    private LinearLayout llFilterContainer;
    private ComposeMessagePresenter composeMessagePresenter;
    private CommonPresenter commonPresenter;
    private MessageListBottomSheetDialog dialog; // dialog for marking messages
    private MessageListBottomSheetDialog moveDialog; // dialog for moving messages
    /**
     * Written only by changeManagerMode. While it is true, loader callbacks append results instead
     * of replacing the list, pull-to-refresh finishes without loading, and unreadFoldCountChanged
     * keeps the tag item hidden.
     */
    private boolean isManagerMode;
    private SelectTagPresenter selectTagPresenter;
    private TagPanel tagPanel; // tag panel
    /**
     * Assigned only in the delete branch of the HomeManagerActionEvent handler and read by revoke.
     * Several methods declare a local list also named ids that shadows this field and leaves it
     * untouched.
     */
    private List<String> ids;  // ids to restore on revoke

    private AccountPresenter accountPresenter;
    private HomeViewModel homeViewModel;
    private RelativeLayout rlAccountTipContainer;
    private ImageView ivErrorIcon;
    private ProgressBar progressBar;
    private TextView tvAccountTips;
    private MainPresenter mainPresenter;
    private AdViewHelper adViewHelper; // ads

    /**
     * Empty map passed as the parameter map of every analytics event upload in this class; nothing
     * here adds entries to it.
     */
    Map<String,String> map=new HashMap<>();

    /**
     * Whether the last revoke succeeded
     */
    private boolean revokeSuccess=false;

    /**
     * Message codes 0 and 1 are handled by mTimeHandler and code 2 by mAccountTimeHandler; each
     * handler ignores codes outside its own switch.
     */
    private static final int MESSAGE_REFRESH_LIST = 0;
    private static final int MESSAGE_REQUEST_AD_DATA = 1;
    private static final int MESSAGE_ACCOUNT_REFRESH = 2;

    /**
     * Periodic refresh interval: every 3 minutes
     */
    private long mDurationTime = 3 * 60 * 1000L;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment, so list refreshes and ad requests run on that thread.
     */
    private Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_LIST:
                    // Reloads from row 0 through timeRefreshList, using the current row count as
                    // the page size so no paged-in rows drop off.
                    onTimeRefreshList();
                    // schedule the next refresh
                    mTimeHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_LIST, mDurationTime);
                    break;
                case MESSAGE_REQUEST_AD_DATA:
                    // Not reposted, so this handler requests ads only once; later requests come
                    // from changeAccountAndSkinEvent.
                    requestAdData();
                    break;
            }
        }
    };

    /**
     * Delay of 3000 ms between sync-status checks of a third-party account, also used by
     * drawerItemChanged and refreshAccountTipsUI when they queue a check.
     */
    private long mAccountDurationTime = 3 * 1000L;
    /**
     * Polls the sync status of the current third-party (POP) account. It never reposts itself: the
     * next check is queued by refreshAccountTipsUI or drawerItemChanged, so polling stops once
     * neither queues one.
     */
    private Handler mAccountTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ACCOUNT_REFRESH:

                    // Reads the folder from the view model, while refreshAccountTipsUI and the tip
                    // click listener read helper.mCurFolder.
                    MailFolderResult.FolderBean tmpFolder = homeViewModel.curFolder.getValue();
                    boolean isThirdAccount = false;
                    if(tmpFolder!=null){
                        // A third-party account needs a non-empty name that differs from the
                        // stored user email plus a pop flag, so the folder named after the user's
                        // own address never counts.
                        isThirdAccount= !TextUtils.isEmpty(tmpFolder.name)&& !tmpFolder.name.equals(WMKV.getString("kv_user_email")) && tmpFolder.flags!=null&& tmpFolder.flags.pop;
                    }

                    POPAccountResult.POPAccount popAccount=null;
                    if(tmpFolder!=null){
                        // Looked up in the cached account config by default email and folder name;
                        // it is null when nothing is cached under that name.
                        popAccount = AccountConfig.getInstance().getPopAccount(AccountStore.getDefaultEmail(), tmpFolder.name);
                    }
                    // Without stats there is no status code to inspect, so the check ends here and
                    // nothing is queued.
                    boolean isPop = isThirdAccount && popAccount!=null && popAccount.stats!=null;
                    LogUtil.e("dev66", System.currentTimeMillis()+"  isThirdAccount="+isThirdAccount+"  isPop="+isPop);
                    if (isPop) {
                        LogUtil.e("dev66", "1111111");
                        String code = popAccount.stats.code;
                        // Any code other than S_OK refetches the account list in timer mode. Its
                        // callback updates the tip, which queues another check while the code is
                        // still pending, and the message list is not reloaded.
                        if (!code.equals("S_OK")) {
                            LogUtil.e("dev66", "2222222");
                            getPopAccounts(true);
                        } else {
                            // S_OK makes refreshAccountTipsUI hide the tip and remove any queued
                            // checks.
                            refreshAccountTipsUI();
                        }
                    } else {
                        // Not a POP account, or no stats: nothing is queued, so polling ends until
                        // drawerItemChanged starts it again.
                        LogUtil.e("dev66", "333333");
                    }
                    break;
            }
        }
    };


    /**
     * Requests ad data
     */
    private void requestAdData() {
        // Created once and reused, so each later call re-initializes the float and pop-up ad views
        // of the same helper.
        if (adViewHelper == null) {
            adViewHelper = new AdViewHelper();
        }
        // Both ad views are bound to the current activity and receive the same commonPresenter.
        adViewHelper.initFloatPopView(getActivity(), commonPresenter);
        adViewHelper.initPopAdWindow(getActivity(),commonPresenter);
    }

    /**
     * Entry point for the handler; it delegates to timeRefreshList, which refreshAllMessageList
     * also uses.
     */
    private void onTimeRefreshList() {
        timeRefreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the helper, presenters and adapter before any view exists. Each presenter gets
        // the same mCompositeSubscription, and MainPresenter also gets the context.
        super.onCreate(savedInstanceState);
        helper = new ReceiveMessageHelper();
        presenter = new ReceiveMessagePresenter(mCompositeSubscription);
        composeMessagePresenter = new ComposeMessagePresenter(mCompositeSubscription);
        commonPresenter = new CommonPresenter(mCompositeSubscription);
        // The adapter is constructed with helper, so it and the loaders below work on one state
        // object.
        mMessageListAdapter = new MessageListAdapter(helper);
        selectTagPresenter = new SelectTagPresenter(mCompositeSubscription);
        accountPresenter = new AccountPresenter(mCompositeSubscription);
        mainPresenter = new MainPresenter(mCompositeSubscription, mContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the current folder and unread count are shared with the
        // activity and with any other fragment that obtains HomeViewModel the same way.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // The activity is the lifecycle owner, so this observer stays registered for the
        // activity's lifetime rather than the fragment view's.
        homeViewModel.curFolder.observe(getActivity(), new Observer<MailFolderResult.FolderBean>() {
            @Override
            public void onChanged(MailFolderResult.FolderBean folderBean) {
                // Only entries without sub-folders act; selecting a parent entry that has children
                // changes nothing here.
                if (folderBean != null && (folderBean.subFolderList == null || folderBean.subFolderList.isEmpty())) {
                    // third-party mailbox entry
                    if (folderBean.itemType == MailFolderResult.ITEM_ADD_ACCOUNT) {
                        // The add-account entry only navigates; helper.mCurFolder and the list
                        // stay as they were.
                        ARouter.getInstance().build("/mail/selectAccountListAct")
                                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                                .withString("from","ReceiveMessageFragment")
                                .navigation(mContext);
                    } else if (folderBean.id == EnFolderType.WaitBox.getId()) {
                        // The wait box opens its own screen, so no list load happens here either.
                        ARouter.getInstance().build("/mail/waitSendMessageListActivity").navigation(mContext);
                    } else {
                        if (folderBean.stats != null) {
                            // The unread count comes from the local FolderConfig cache, keyed by
                            // the default account's email or by an empty string when there is no
                            // user info. Setting it fires the unread observer below.
                            Account account = AccountStore.getDefaultAccount();
                            String email = "";
                            if (account != null && account.getUserInfo() != null) {
                                email = account.getUserInfo().getEmail();
                            }
                            long cntUnread = FolderConfig.getInstance().getUnreadCount(email, folderBean.id);
                            homeViewModel.curFolderUnreadCount.setValue(cntUnread);
                        }
                        // The adapter is given the folder before drawerItemChanged starts any load
                        // for it.
                        mMessageListAdapter.setCurrentFolderBean(homeViewModel.curFolder.getValue());
                        drawerItemChanged(folderBean);
                    }
                }
            }
        });


        // Each setValue on the unread count, including those from getAllFolderList, onMarkAllRead
        // and drawerItemChanged, decides again whether the tag item row is shown.
        homeViewModel.curFolderUnreadCount.observe(getActivity(), new Observer<Long>() {

            @Override
            public void onChanged(Long cntUnread) {
                unreadFoldCountChanged(cntUnread);
            }
        });


        // first periodic list refresh after 1 second
        mTimeHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_LIST, 1 * 1000L);
        // first ad request after 0.5 seconds
        mTimeHandler.sendEmptyMessageDelayed(MESSAGE_REQUEST_AD_DATA,  500L);

        // first account status check after 3 seconds
        mAccountTimeHandler.sendEmptyMessageDelayed(MESSAGE_ACCOUNT_REFRESH,  3 * 1000L);


    }

    /**
     * Inserts the deferred messages into the list at the third position
     *
     * @param messageInfoList
     */
    private void deferMessageListChanged(List<MessageInfo> messageInfoList) {
        // Nothing to insert for a null or empty result, so the list is left as is.
        if (messageInfoList == null || messageInfoList.isEmpty()) {
            return;
        }

        // The deferred folder lists these messages through its own loader, so merging them again
        // is skipped there.
        if (helper.mCurFolder.id == EnFolderType.DeferHandle.getId()) {
            return;
        }

        if (mMessageListAdapter == null) {
            return;
        }
        // The deferred rows are inserted into the list returned here, and notifyDataSetChanged
        // then redraws the adapter.
        List<MessageInfo>  allMessageList= mMessageListAdapter.getMessageList();

        for (MessageInfo messageInfo : messageInfoList) {
            // Only mail rows with a non-empty id are de-duplicated; other view types in the
            // incoming list are inserted without any check.
            if (messageInfo.viewType == MessageListAdapter.TYPE_MAIL_ITEM && !TextUtils.isEmpty(messageInfo.id)) {
                // remove the existing entry with the same id first
                int position = mMessageListAdapter.contain(messageInfo.id);
                if (position >= 0) {
                    mMessageListAdapter.remove(position);
                }
            }
        }

        // Inserts after the first two rows when more than two exist. With 5 rows the deferred
        // messages start at index 2 and rows 0–1 stay on top; with 2 or fewer rows they are
        // appended.
        if (allMessageList.size() > 2) {
            allMessageList.addAll(2, messageInfoList);
        } else {
            allMessageList.addAll(messageInfoList);
        }
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the count to the adapter, then decides whether the tag item row is shown for the
     * current folder.
     */
    private void unreadFoldCountChanged(long cntUnread) {
        mMessageListAdapter.setChangeUnreadCount(cntUnread);
        LogUtil.e("dev88", "count=" + cntUnread);
        if (homeViewModel.curFolder.getValue()==null) {
            return;
        }
        MailFolderResult.FolderBean curFolder = homeViewModel.curFolder.getValue();
        // Tag and team sub-folders never show the tag item, whatever the count, and this branch
        // does not call notifyDataSetChanged itself.
        if (curFolder.parentId == EnFolderType.TagBox.getId()
                || curFolder.parentId == EnFolderType.TeamBox.getId()) {
            mMessageListAdapter.removeTagItem();
        } else {
            if (cntUnread > 0 && !isManagerMode) {
                // unread messages exist: show the tag item
                mMessageListAdapter.recoverTagItem();
            } else {
                mMessageListAdapter.removeTagItem();
            }
            mMessageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the account polling stops with the view; mTimeHandler keeps its list refresh cycle
        // until onDestroy.
        mAccountTimeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mail_fragment_receive_message;
    }

    /**
     * Finds every view first, because the layout manager, adapter, decorations and listeners set
     * up below all use these fields.
     */
    @Override
    protected void initialize(View view) {
        ivDrawerAction = view.findViewById(R.id.ivDrawerAction);
        ivEditAction = view.findViewById(R.id.ivEditAction);
        tvFolderName = view.findViewById(R.id.tvFolderName);
        tvTagLabel = view.findViewById(R.id.tvTagLabel);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        rlTitleBar = view.findViewById(R.id.rlTitleBar);
        rlManagerTopBar = view.findViewById(R.id.rlManagerTopBar);
        tvManagerTopAllSelected = view.findViewById(R.id.tvManagerTopAllSelected);
        tvManagerTopComplete = view.findViewById(R.id.tvManagerTopComplete);
        ivSearchIcon = view.findViewById(R.id.ivSearchIcon);
        llFilterContainer = view.findViewById(R.id.ll_filter_container);
        ivArrow = view.findViewById(R.id.ivArrow);
        flMaskLayer = view.findViewById(R.id.flMaskLayer);
        tagPanel = view.findViewById(R.id.tagPanel);

        rlAccountTipContainer = view.findViewById(R.id.rlAccountTipContainer);
        ivErrorIcon = view.findViewById(R.id.ivErrorIcon);
        progressBar = view.findViewById(R.id.progressBar);
        tvAccountTips = view.findViewById(R.id.tvAccountTips);

        // Vertical, non-reversed list, so position 0 is the top row that onTabClick scrolls back
        // to.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // 300 ms remove animation, seen when handleAfterActionDoneLogic removes rows one by one.
        animator.setRemoveDuration(300);
        recyclerView.setItemAnimator(animator);

        recyclerView.setAdapter(mMessageListAdapter);
        refreshLayout.setReboundDuration(50);
        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices
        // scrolling does not hide the floating ad.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (adViewHelper != null) {
                        adViewHelper.hiddenFloatPopView(true); // hide the floating ad while scrolling
                    }
                }
            });
        }
        initDecoration();
        initListener();
    }

    /**
     * One callback feeds both decorations, so the 8 dp group divider and the sticky header always
     * agree on group boundaries. Inside the deferred folder, rows are grouped by defer state;
     * elsewhere they are grouped by a readable received-date label.
     */
    private void initDecoration() {
        StickySectionDecoration.StickySelectionCallback callback = new StickySectionDecoration.StickySelectionCallback() {

            // Returns one of three fixed labels for a deferred mail row, or null for out-of-range
            // positions, search or tag rows, non-deferred mail and an empty defer value.
            private String getGroupNameForDeferHandler(int position) {

                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();
                if (messageInfoList == null || messageInfoList.isEmpty()) {
                    return null;
                }

                if (position < 0 || position > messageInfoList.size() - 1) {
                    return null;
                }

                MessageInfo messageInfo = messageInfoList.get(position);
                if (messageInfo == null || messageInfo.viewType == MessageListAdapter.TYPE_SEARCH_ITEM
                        || messageInfo.viewType == MessageListAdapter.TYPE_TAG_ITEM) {
                    return null;
                }

                // only deferred messages get a group
                if (messageInfo.flags == null || !messageInfo.flags.deferHandle) {
                    return null;
                }

                if (TextUtils.isEmpty(messageInfo.defer)) {
                    return null;
                }

                // The today check comes first, so any defer time on the current day gets the first
                // label, even one earlier in the day.
                if (DateTimeUtils.isToday(messageInfo.defer)) {
                    return "\u4eca\u65e5\u5904\u7406";
                }

                // Current time in whole seconds, compared against the parsed defer time below.
                long currentSecond = new Date().getTime() / 1000;
                String deferDateTimeString = messageInfo.defer;

                SimpleDateFormat sf = null;
                // A value containing both '-' and ':' is parsed with the date-time pattern,
                // anything else with the date-only pattern. A date-only value parses to midnight
                // at the start of that day.
                if (deferDateTimeString != null && deferDateTimeString.contains("-")
                        && deferDateTimeString.contains(":")) {
                    sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    sf = new SimpleDateFormat("yyyy-MM-dd");
                }
                // A defer time later than now gets the second label. An earlier time, or a value
                // that fails to parse, falls through to the third label after the catch.
                try {
                    Date date = sf.parse(deferDateTimeString);
                    long deferDateTimeSecond = date.getTime() / 1000;
                    if (deferDateTimeSecond > currentSecond) {
                        return "\u4ee5\u540e\u5904\u7406";
                    }
                } catch (Exception e) {
                }
                // overdue
                return "\u8fc7\u671f\u672a\u5904\u7406";
            }

            // A mail row starts a group when its label differs from the previous row's. At
            // position 0 the previous lookup is for -1, which returns null, so any labelled row
            // there starts a group.
            private boolean isFirstViewInGroupForDeferHandler(int position) {
                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();
                if (messageInfoList.isEmpty()) {
                    return false;
                }
                if (position < 0 || position > messageInfoList.size() - 1) {
                    return false;
                }

                MessageInfo messageInfo = messageInfoList.get(position);
                if (messageInfo.viewType != MessageListAdapter.TYPE_MAIL_ITEM) {
                    return false;
                }

                // Calls the public getGroupName, which sends these lookups back to
                // getGroupNameForDeferHandler while the deferred folder is current.
                String currentGroupName = getGroupName(position);
                String previousGroupName = getGroupName(position - 1);
                return currentGroupName != null && !currentGroupName.equals(previousGroupName);
            }

            // Rows at positions 0 and 1 never close a group, the final row always does, and any
            // other row closes one when the next row's label differs.
            private boolean isLastViewInGroupForDeferHandler(int position) {
                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();
                if (messageInfoList.isEmpty()) {
                    return false;
                }
                // Positions 0 and 1 are rejected before the range check, so they never close a
                // group even in a list of two rows.
                if (position == 0) {
                    return false;
                }
                if (position == 1) {
                    return false;
                }

                if (position < 0 || position > messageInfoList.size() - 1) {
                    return false;
                }

                // In a list of three rows, index 2 returns true here without comparing labels.
                if (position == messageInfoList.size() - 1) {
                    // the last item always closes its group
                    return true;
                }

                String currentGroupName = getGroupName(position);
                String nextGroupName = getGroupName(position + 1);
                return currentGroupName != null && !currentGroupName.equals(nextGroupName);
            }

            // Chooses the labelling scheme from the current folder in the view model, then returns
            // the group label for one adapter position, or null for rows that belong to no group.
            @Override
            public String getGroupName(int position) {
                MailFolderResult.FolderBean folderBean = homeViewModel.curFolder.getValue();
                if (folderBean != null && folderBean.id == EnFolderType.DeferHandle.getId()) {
                    return getGroupNameForDeferHandler(position);
                }

                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();

                if (messageInfoList == null || messageInfoList.isEmpty()) {
                    return null;
                }

                if (position < 0 || position > messageInfoList.size() - 1) {
                    return null;
                }

                MessageInfo messageInfo = messageInfoList.get(position);
                if (messageInfo == null || messageInfo.viewType == MessageListAdapter.TYPE_SEARCH_ITEM
                        || messageInfo.viewType == MessageListAdapter.TYPE_TAG_ITEM) {
                    return null;
                }

                // deferred messages due before the end of today
                if (messageInfo.flags != null && messageInfo.flags.deferHandle) {
                    // DateTimeUtil.getEndTime is in milliseconds and is divided to seconds. A
                    // deferred row whose defer time falls below it gets a fixed label instead of a
                    // date, which groups it apart from the rows around it.
                    long currentSecond = DateTimeUtil.getEndTime() / 1000;
                    Date deferDateTime = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss");
                    long deferSecond = deferDateTime.getTime() / 1000;
                    if (deferSecond < currentSecond) {
                        return "\u4eca\u65e5\u672a\u5904\u7406";
                    }
                }

                // The label is the readable form of the received time, so consecutive rows whose
                // labels match share one group.
                return DateTimeUtil.formatTimeForHuman(messageInfo.getOriginReceiveData());
            }

            // A mail row starts a group when its label differs from the previous row's. With
            // labels null, X, X, Y at positions 1–4, positions 2 and 4 start groups and position 3
            // does not.
            @Override
            public boolean isFirstViewInGroup(int position) {

                MailFolderResult.FolderBean folderBean = homeViewModel.curFolder.getValue();
                if (folderBean != null && folderBean.id == EnFolderType.DeferHandle.getId()) {
                    return isFirstViewInGroupForDeferHandler(position);
                }

                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();
                if (messageInfoList.isEmpty()) {
                    return false;
                }
                if (position < 0 || position > messageInfoList.size() - 1) {
                    return false;
                }

                MessageInfo messageInfo = messageInfoList.get(position);
                if (messageInfo.viewType != MessageListAdapter.TYPE_MAIL_ITEM) {
                    return false;
                }

                // Rows that are not TYPE_MAIL_ITEM were rejected above, so only mail rows can
                // start a group.
                String currentGroupName = getGroupName(position);
                String previousGroupName = getGroupName(position - 1);
                return currentGroupName != null && !currentGroupName.equals(previousGroupName);
            }

            // With labels X, X, Y at positions 2–4, position 3 closes its group because position 4
            // is labelled Y, and position 4 closes its group as the final row.
            @Override
            public boolean isLastViewInGroup(int position) {
                MailFolderResult.FolderBean folderBean = homeViewModel.curFolder.getValue();
                if (folderBean != null && folderBean.id == EnFolderType.DeferHandle.getId()) {
                    return isLastViewInGroupForDeferHandler(position);
                }

                List<MessageInfo> messageInfoList = mMessageListAdapter.getMessageList();
                if (messageInfoList.isEmpty()) {
                    return false;
                }
                if (position == 0) {
                    return false;
                }
                if (position == 1) {
                    return false;
                }
                if (position < 0 || position > messageInfoList.size() - 1) {
                    return false;
                }
                if (position == messageInfoList.size() - 1) {
                    // the last item always closes its group
                    return true;
                }

                // A null current label never closes a group, so unlabelled rows draw no divider.
                String currentGroupName = getGroupName(position);
                String nextGroupName = getGroupName(position + 1);
                return currentGroupName != null && !currentGroupName.equals(nextGroupName);
            }
        };

        // Both decorations receive the same callback instance; the divider is 8 dp converted to
        // pixels for the current screen.
        recyclerView.addItemDecoration(new GroupTimeDividerItemDecoration(
                callback, SizeUtil.dip2px(mContext, 8)));
        recyclerView.addItemDecoration(new StickySectionDecoration(mContext, callback));
    }

    /**
     * Wires every click, refresh and adapter callback. All handlers read the adapter and helper
     * state at the moment they run, not at setup.
     */
    private void initListener() {
        ivDrawerAction.setOnClickListener(view -> {
            // close the filter panel before opening the drawer
            if (flMaskLayer.getVisibility() == View.VISIBLE) {
                // Rotating the arrow from 180° back to 0° marks the panel as closed; the filter
                // toggle below reads this rotation to decide its next action.
                ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
                animator.setDuration(150).start();
                RxBus.get().post(new MaskLayerCloseEvent());
                showMaskLayer(false);
            }
            // The floating ad is disabled while the drawer opens; the mask and tag panel close
            // handlers enable it again.
            if (adViewHelper != null) {
                adViewHelper.disableFloatPopView();
            }
            RxBus.get().post(new DrawerLayoutOpenEvent());
        });
        ivEditAction.setOnClickListener(view -> {
            // Analytics event with the shared empty map.
            DfgaPlatform.getInstance().uploadEvent("mail_up_plus_click", map, 2);
            goToComposeMessage();
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Both callbacks check the network first and finish their own indicator when
                // offline, so the spinner never stays up without a request in flight.
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("\u7f51\u7edc\u672a\u8fde\u63a5");
                    refreshLayout.finishLoadMore();
                    return;
                }
                loadMoreData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!NetworkUtil.isNetworkConnected(mContext)) {
                    showToast("\u7f51\u7edc\u672a\u8fde\u63a5");
                    refreshLayout.finishRefresh();
                    return;
                }
                // In manager mode a pull-to-refresh finishes immediately, so the current selection
                // is not replaced by a reload.
                if (isManagerMode) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshList(false);
                }
            }
        });
        // Toggles between selecting everything and nothing: when every row is selected it clears
        // the selection, otherwise it selects all. With 3 of 5 selected, a tap selects all 5.
        tvManagerTopAllSelected.setOnClickListener(view -> {
            int selectCount = mMessageListAdapter.getSelectCount();
            int totalCount = mMessageListAdapter.getTotalCount();
            // A selectCount of 0 never counts as all selected, so tapping on an empty selection
            // always selects all.
            if (selectCount > 0 && selectCount == totalCount) {
                tvManagerTopAllSelected.setText("\u5168\u9009");
                mMessageListAdapter.setAllSelected(false);
            } else {
                tvManagerTopAllSelected.setText("\u53d6\u6d88\u5168\u9009");
                mMessageListAdapter.setAllSelected(true);
            }

            // The complete button shows the count after the toggle, for example the count 5 after
            // selecting all 5, or its plain label when the count is 0.
            int newSelectCount = mMessageListAdapter.getSelectCount();
            if (newSelectCount > 0) {
                tvManagerTopComplete.setText("\u5b8c\u6210(" + newSelectCount + ")");
            } else {
                tvManagerTopComplete.setText("\u5b8c\u6210");
            }
            mMessageListAdapter.notifyDataSetChanged();

            // Publishes the new selection to the view model so that observers outside this
            // fragment see the same count and messages.
            homeViewModel.dispatchSelectMailData(newSelectCount, true, mMessageListAdapter.getSelectedMessage());
        });
        // Leaves manager mode. While the second tag (index 1, which doTagClick maps to TagUnread)
        // is active, the selected rows are first removed from the list.
        tvManagerTopComplete.setOnClickListener(view -> {
            Set<String> idsSet=mMessageListAdapter.getSelectedIds();
            if(tagPanel.getCurrentIndex()==1 && isManagerMode){

                mMessageListAdapter.removeByIds(idsSet);
            }
            changeManagerMode(false);
            // Re-evaluates the tag item with the stored unread count, treating null or a
            // non-positive value as 0.
            if(homeViewModel.curFolderUnreadCount.getValue()!=null && homeViewModel.curFolderUnreadCount.getValue()>0){
                unreadFoldCountChanged(homeViewModel.curFolderUnreadCount.getValue());
            }else{
                unreadFoldCountChanged(0);
            }
            ((MainActivity) getActivity()).stopReceiveItem();
        });
        ivSearchIcon.setOnClickListener(view -> {
            DfgaPlatform.getInstance().uploadEvent("mail_up_search_click",map,2);
            ARouter.getInstance().build("/mail/searchMessageActivity").navigation(mContext);
        });
        llFilterContainer.setOnClickListener(view -> {

            DfgaPlatform.getInstance().uploadEvent("mail_up1_click",map,2);
            // A rotation of 0° means the panel is closed, so this tap opens it; any other rotation
            // closes it.
            if (ivArrow.getRotation() == 0f) {
                ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 0f, 180f);
                animator.setDuration(250).start();
                showMaskLayer(true);
                RxBus.get().post(new MaskLayerOpenEvent());
                if (adViewHelper != null) {
                    adViewHelper.disableFloatPopView();
                }
            } else {
                ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
                animator.setDuration(250).start();
                showMaskLayer(false);
                RxBus.get().post(new MaskLayerCloseEvent());
                if (adViewHelper != null) {
                    adViewHelper.enableFloatPopView();
                }
            }
        });
        // In manager mode a tap toggles the row's selection; otherwise it opens the message in the
        // draft editor or in the reader.
        mMessageListAdapter.setOnMessageItemClickListener((message, position) -> {
            if (isManagerMode) {
                // toggle selection in manager mode
                message.selected = !message.selected;
                // The selected-id set and the adapter's id-to-folder map change together.
                // Deselecting calls removeId, and selecting records the row's fid, which revoke
                // later reads through getSelectedIdMap.
                if (mMessageListAdapter.getSelectedIds().contains(message.id)) {
                    mMessageListAdapter.getSelectedIds().remove(message.id);

                    mMessageListAdapter.removeId(message.id);
                }else {
                    mMessageListAdapter.getSelectedIds().add(message.id);
                    mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.getMessageList().get(position).fid, message.id);
                }

                handlerSelectedCompletedCount();
                // The "checkbox" payload lets the adapter rebind only part of the row instead of
                // the whole item.
                mMessageListAdapter.notifyItemChanged(position, "checkbox");

                homeViewModel.dispatchSelectMailData(mMessageListAdapter.getSelectCount(), true, mMessageListAdapter.getSelectedMessage());
            } else {
                // After a successful revoke, the next normal tap clears the selection maps left
                // over from the delete before it navigates.
                if(revokeSuccess){
                    mMessageListAdapter.clearSelectedFoldId();
                    mMessageListAdapter.clearDeleteIds();
                    mMessageListAdapter.notifyDataSetChanged();
                }
                // drafts open in the matching editor, other messages in the reader
                if(helper.mCurFolder!=null && helper.mCurFolder.id==EnFolderType.Draft.getId()){
                    // Default route for drafts; team report, task and approval drafts are sent to
                    // their own editors below.
                    String action="/mail/composeMessageActivity";
                    if (message.isTeamReportMail()) {
                        action = "/cooperate/cooperateWeeklyReportActivity";
                    } else if (message.isTaskMail()) {
                        action = "/cooperate/cooperateTaskActivity";
                    } else if (message.isApprovalMail()) {
                        action = "/cooperate/cooperateCommonApprovalActivity";
                    }
                    ARouter.getInstance().build(action)
                            .withSerializable("msg_info", message)
                            .withString("msg_action", "msg_draft")
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(getContext());
                }else{
                    List<MessageInfo> allList = null;
                    allList= mMessageListAdapter.getMessageList();

                    // Collects the ids of mail rows only, in list order, and passes them to the
                    // reader as msg_list.
                    List<String> msgList = new ArrayList<String>();
                    for (MessageInfo msg : allList) {
                        if (msg.viewType == MessageListAdapter.TYPE_MAIL_ITEM) {
                            msgList.add(msg.id);
                        }
                    }
                    // on the first click of an unread message, ask for notification permission later
                    if (WMKV.getBoolean("key_is_first_click", true)) {
                        boolean isRead = message != null && message.flags != null && message.flags.read;
                        if (!isRead) {
                            // The flag is written as true (the negation of an unread state) and is
                            // consumed by checkShowNotification on the next onResume;
                            // key_is_first_click makes this happen at most once.
                            WMKV.setBoolean("key_notification_available", !isRead);
                            WMKV.setBoolean("key_is_first_click", false);
                        }
                    }
                    // Request code 110 brings the result back to onActivityResult, which handles
                    // it only when the result code is 111.
                    ARouter.getInstance().build("/mail/readThreadActivity")
                            .withSerializable("id", message.id)
                            .withSerializable("msg_info", message)
                            .withSerializable("from_receive_list", true)
                            .withSerializable("is_thread_mode", isThreadMode())
                            .withSerializable("msg_list", (Serializable) msgList)
                            .navigation(getActivity(), 110);
                }
            }
        });
        // A long press selects the row and records its folder, then enters manager mode when the
        // activity's animation ends.
        mMessageListAdapter.setOnMessageLongClickListener((messageInfo, position) -> {
            messageInfo.selected = true;
            mMessageListAdapter.getSelectedIds().add(messageInfo.id);
            mMessageListAdapter.setSelectedFoldId(mMessageListAdapter.getMessageList().get(position).fid, messageInfo.id);
            startItemMenuAnimal();
            // Returning false reports the long click as not consumed to the adapter.
            return false;
        });
        mMessageListAdapter.setOnManagerListener(view -> {
            // Manager mode is refused when the adapter counts no rows, and a toast is shown
            // instead.
            if (mMessageListAdapter.getTotalCount() < 1) {
                showToast("\u60a8\u6ca1\u6709\u53ef\u7ba1\u7406\u7684\u90ae\u4ef6");
                return;
            }
            startItemMenuAnimal();
        });
        mMessageListAdapter.setOnSelectListener((messageInfo, position) -> handlerSelectedCompletedCount());
        // Sets the panel and label to the first tag before doTagClick runs; doTagClick sets the
        // label again from the tag it builds.
        mMessageListAdapter.setOnBackAllMailListener(view -> {
            tagPanel.setSelectedByIndex(0);
            tvTagLabel.setText("\u5168\u90e8");
            doTagClick(0);
        });
        mMessageListAdapter.setOnUnreadListener(view -> {
            tagPanel.setSelectedByIndex(1);
            tvTagLabel.setText("\u672a\u8bfb");
            doTagClick(1);
        });

        mMessageListAdapter.setOnMaskAllReadListener(view -> onMarkAllRead());

        // Closing by tapping the mask posts no MaskLayerCloseEvent, unlike the drawer button, the
        // tag panel and the filter toggle.
        flMaskLayer.setOnClickListener(view -> {
            ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
            animator.setDuration(150).start();
            showMaskLayer(false);
            if (adViewHelper != null) {
                adViewHelper.enableFloatPopView();
            }
        });

        tagPanel.setTagClickListener(index -> {
            ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
            animator.setDuration(150).start();
            RxBus.get().post(new MaskLayerCloseEvent());
            showMaskLayer(false);
            if (adViewHelper != null) {
                adViewHelper.enableFloatPopView();
            }
            doTagClick(index);
        });


        // A tap on the account tip opens the server settings of the POP account behind the current
        // folder, and does nothing when no account is cached under that name.
        rlAccountTipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailFolderResult.FolderBean tmpFolder = helper.mCurFolder;
                boolean isThirdAccount = false;
                if (tmpFolder != null && tmpFolder.flags!=null &&  tmpFolder.flags.pop) {
                    isThirdAccount = true;
                }

                // This check needs only the pop flag, while refreshAccountTipsUI, which decides
                // whether the tip shows, also excludes the user's own address.
                if (isThirdAccount) {
                    String accountName = tmpFolder.name;
                    POPAccountResult.POPAccount popAccount = AccountConfig.getInstance().getPopAccount(AccountStore.getDefaultEmail(), accountName);
                    if (popAccount != null) {
                        ARouter.getInstance().build("/mail/AccountServerSettingAct")
                                .withSerializable("pop_account_info", popAccount)
                                .withTransition(R.anim.from_bottom_to_top, R.anim.anim_silent)
                                .navigation(mContext);
                    }
                }

            }
        });
    }


    /**
     * Marks every message of the current folder as read on the server, then zeroes the unread
     * count, reloads the list and asks the drawer to refresh.
     */
    private void onMarkAllRead() {
        // mark every message of the current folder as read
        int fid = homeViewModel.curFolder.getValue().id;
        // Folder and parent ids come from the view model's current folder.
        int pid = homeViewModel.curFolder.getValue().parentId;
        // Team sub-folders and the red flag folder are skipped without a request or a loading
        // indicator.
        if (pid == EnFolderType.TeamBox.getId() || pid == EnFolderType.TeamBox.getId() || fid == EnFolderType.RedFlag.getId()) {
            return;
        }

        showLoading();
        // The conversation-mode setting defaults to true when it has never been stored.
        boolean isConversationMode = WMKV.getBoolean("st_conversation", true);
        presenter.updateAllMessageRead(isConversationMode, fid, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult) {

                hideLoading();

                // Setting 0 fires the unread observer, which removes the tag item row.
                homeViewModel.curFolderUnreadCount.setValue(0L);

                // Reloads with the current helper.mStart and helper.mSize, so the page size kept
                // by the last refresh applies.
                listMessages();

                // refresh drawer folders and badges
                RxBus.get().post(new RefreshDrawerFolderListEvent());
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
            }
        });
    }

    /**
     * Entering manager mode waits for the activity's animation: only onAnimationEnd hides open
     * dialogs and switches the mode, and a cancelled animation leaves the mode unchanged.
     */
    private void startItemMenuAnimal() {
        ((MainActivity) getActivity()).startReceiveItem(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Dialogs are hidden through the bus before the mode switch, so no open dialog remains
            // over the manager bar.
            @Override
            public void onAnimationEnd(Animator animator) {
                HideDialogEvent hideDialogEvent = new HideDialogEvent();
                RxBus.get().post(hideDialogEvent);
                changeManagerMode(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Maps a panel index to a tag filter and reloads the list through the tag path. An offline tap
     * returns before the current tag changes, so the selection stays as it was.
     */
    private void doTagClick(int index) {
        showMaskLayer(false);

        if (!NetworkUtil.isNetworkConnected(mContext)) {
            showToast("\u7f51\u7edc\u672a\u8fde\u63a5");
            return;
        }

        // Indexes 0–7 each build a tag bean with the matching EnTagType id, type and display name.
        MessageTagBean tagBean = null;
        switch (index) {
            case 0:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_all_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagAll.getName());
                tagBean.setType(EnTagType.TagAll.getId());
                tagBean.setName("\u5168\u90e8");
                break;
            case 1:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_unread_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagUnread.getName());
                tagBean.setType(EnTagType.TagUnread.getId());
                tagBean.setName("\u672a\u8bfb");
                break;
            case 2:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_red_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagRedFlag.getName());
                tagBean.setType(EnTagType.TagRedFlag.getId());
                tagBean.setName("\u7ea2\u65d7");
                break;
            case 3:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_file_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagExtra.getName());
                tagBean.setType(EnTagType.TagExtra.getId());
                tagBean.setName("\u9644\u4ef6");
                break;
            case 4:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_weekreport_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagWeek.getName());
                tagBean.setType(EnTagType.TagWeek.getId());
                tagBean.setName("\u5468\u62a5");
                break;
            case 5:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_assignment_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagTask.getName());
                tagBean.setType(EnTagType.TagTask.getId());
                tagBean.setName("\u4efb\u52a1");
                break;
            case 6:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_approve_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagApproval.getName());
                tagBean.setType(EnTagType.TagApproval.getId());
                tagBean.setName("\u5ba1\u6279");
                break;
            case 7:
                DfgaPlatform.getInstance().uploadEvent("mail_up1_leave_click", map, 2);
                tagBean = new MessageTagBean();
                tagBean.setId(EnTagType.TagVacate.getName());
                tagBean.setType(EnTagType.TagVacate.getId());
                tagBean.setName("\u8bf7\u5047");
                break;
        }

        // Choosing the tag type that is already current changes nothing and sends no request.
        if(helper.mCurTagBean!=null && helper.mCurTagBean.getType() == tagBean.getType()){
            return;
        }

        // The new tag becomes the current filter before loading, and listMessageForTag and the
        // other loaders read it from helper.
        helper.mCurTagBean = tagBean;
        tvTagLabel.setText(helper.mCurTagBean.getName());

        // The tag item row shows only for the all and unread filters, and only while the unread
        // count is above 0.
        if(helper.mCurTagBean!=null && (helper.mCurTagBean.getType()==EnTagType.TagAll.getId() || helper.mCurTagBean.getType()==EnTagType.TagUnread.getId())){
            if(homeViewModel.curFolderUnreadCount.getValue()!=null && homeViewModel.curFolderUnreadCount.getValue()>0){
                mMessageListAdapter.recoverTagItem();
            }else{
                mMessageListAdapter.removeTagItem();
            }
        }else{
            mMessageListAdapter.removeTagItem();
        }


        // Fetches the tag list before filtering, because filterMessageByTagType builds its request
        // from the current tag through helper.
        listMessageForTag();
    }

    /**
     * Shows or hides the mask layer
     *
     * @param isShow whether to show the mask layer
     */
    public void showMaskLayer(boolean isShow) {

        // Both branches do nothing when the mask is already in the requested state, so repeated
        // calls are harmless.
        if (isShow) {
            if (flMaskLayer.getVisibility() == View.VISIBLE) {
                return;
            }
            flMaskLayer.setVisibility(View.VISIBLE);
            tagPanel.showPanel(isShow, null);
        } else {
            if (flMaskLayer.getVisibility() != View.VISIBLE) {
                return;
            }
            // The mask becomes GONE only when the panel's hide animation ends, so it stays
            // visible, and keeps catching taps, while the panel slides away.
            tagPanel.showPanel(isShow, new TagPanel.PanelAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flMaskLayer.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Each resume reloads the list and folder counts, may show the notification prompt, refreshes
     * the POP/IMAP config and re-tints the icons.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Passing true keeps the page size at the current row count when more than 25 rows are
        // loaded, so returning to the screen does not shorten the list.
        refreshList(true);

        // Runs after the reader has returned, so the flag set by the first unread click is seen
        // here.
        checkShowNotification();
        getPopImapConfig();
        changeSkin();
    }

    /**
     * On an account or skin change the icons are re-tinted and the ad views are initialized again
     * for the new account.
     */
    @Subscribe
    public void changeAccountAndSkinEvent(ChangeAccountAndSkinEvent event){
        changeSkin();
        requestAdData(); // reload ads for the newly selected account
    }

    /**
     * Tints the title bar icons with the current skin color
     */
    private void changeSkin() {
        // The tint comes from the current skin theme and is applied to all four title bar icons.
        int tintColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        ChangeSkinManager.getInstance().changeImageColor(tintColor, ivDrawerAction,ivArrow,ivSearchIcon,ivEditAction);
    }

    /**
     * Ad views pause while the fragment is hidden and resume when it is shown again; nothing
     * happens before the first ad request has created the helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (adViewHelper != null) {
                adViewHelper.onPause();
            }
        } else {
            if (adViewHelper != null) {
                adViewHelper.onResume();
            }
        }
    }

    /**
     * Reloads the third-party mailbox accounts without a callback
     */
    private void getPopAccountsForUpdate() {
        // Passes no listener, so the result is not handled in this class.
        accountPresenter.getPOPAccounts(null);
    }

    /**
     * When isTimer is true, both outcomes only refresh the tip, which keeps the polling loop going
     * without redrawing the list. Otherwise the list is reloaded through the tag path or the plain
     * path afterwards.
     */
    private void getPopAccounts(boolean isTimer) {
        accountPresenter.getPOPAccounts(new OnNetResultListener<POPAccountResult>() {
            @Override
            public void onSuccess(POPAccountResult popAccountResult) {
                refreshAccountTipsUI();

                // A failed account fetch still reloads the list, so the user always gets a list
                // even when the account query errors.
                if (!isTimer) {
                    if (helper.mCurTagBean!=null && helper.mCurTagBean.getType() != EnTagType.TagAll.getId()) {
                        listMessageForTag();
                    } else {
                        listMessages();
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {
                refreshAccountTipsUI();

                if (!isTimer) {
                    if(helper.mCurTagBean!=null && helper.mCurTagBean.getType() != EnTagType.TagAll.getId()){
                        listMessageForTag();
                    }else{
                        listMessages();
                    }
                }
            }
        });
    }

    /**
     * Picks the load path for a refresh. A POP folder syncs its account first and lists
     * afterwards, the deferred folder uses its own loader, and other folders take the tag or plain
     * path.
     */
    private void syncPOPAccounts() {
        MailFolderResult.FolderBean tmpFolder = homeViewModel.curFolder.getValue();
        boolean isThirdAccount = false;
        if(tmpFolder!=null){
            isThirdAccount= tmpFolder.flags!=null && tmpFolder.flags.pop;
        }

        // third-party mailbox: sync the account first, then reload the list
        if (isThirdAccount) {
            // Account lookup by default email and the folder's name.
            POPAccountResult.POPAccount popAccount = AccountConfig.getInstance().getPopAccount(AccountStore.getDefaultEmail(), tmpFolder.name);
            // With no cached account there is nothing to sync, so the list loads directly.
            if(popAccount == null){
                if(helper.mCurTagBean!=null && helper.mCurTagBean.getType()!=EnTagType.TagAll.getId()){
                    listMessageForTag();
                }else{
                    listMessages();
                }

                return;
            }

            // Ends the pull spinner at once. When getPopAccounts later reloads, isRefreshing() is
            // false, so the callback takes its else branch and still replaces the list, or appends
            // to it in manager mode.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(0);
            }
            // The sync request carries the bound account's id; success and failure both continue
            // with getPopAccounts(false).
            int binderId = popAccount.id;
            Map<String, Object> params = new HashMap<>();
            params.put("id", binderId);
            accountPresenter.syncPOPAccounts(params, new OnNetResultListener<BaseResult>() {
                @Override
                public void onSuccess(BaseResult baseResult) {
                    getPopAccounts(false);
                }

                @Override
                public void onFailure(CustomException e) {
                    getPopAccounts(false);
                }
            });
        } else if(tmpFolder!=null && tmpFolder.id==EnFolderType.DeferHandle.getId()){
            // The deferred folder skips the tag checks and always uses its own two-step loader.
            listMessageForDeferHandle();
        }else{
            // tag filters and team folders are loaded through the filter API
            if((helper.mCurTagBean!=null && helper.mCurTagBean.getType()!=EnTagType.TagAll.getId())
                    || (helper.mCurFolder != null && helper.mCurFolder.parentId==EnFolderType.TeamBox.getId())) {
                listMessageForTag();
            }else{
                listMessages();
            }
        }
    }

    /**
     * Loads the POP/IMAP configuration
     */
    private void getPopImapConfig() {
        // Stores the fetched config in EmailConfig; no failure override is given here.
        commonPresenter.getPopImapConfig(new OnNetResultListener<PopImapConfig>() {
            @Override
            public void onSuccess(PopImapConfig o) {
                EmailConfig.getInstance().setPopImapConfig(o);
            }

        });
    }

    /**
     * Shows the prompt only when system notifications are off and the flag set by the first unread
     * click is present.
     */
    private void checkShowNotification() {
        boolean isEnabled = NotificationManagerCompat.from(mContext.getApplicationContext()).areNotificationsEnabled();
        boolean available = WMKV.getBoolean("key_notification_available", false);
        // With notifications enabled the flag is left as it is, so the prompt can still appear on
        // a later resume if notifications are turned off.
        if (isEnabled || !available) {
            return;
        }
        // show the prompt only once
        WMKV.setBoolean("key_notification_available", false);
        // The positive button opens the system settings through SettingUtil; both buttons dismiss
        // the dialog.
        NotificationDialog confirmDialog = new NotificationDialog(mContext);
        confirmDialog.setOnClickBottomListener(
                new NotificationDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        SettingUtil.openSetting(getActivity());
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        confirmDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Releases the ad views and stops both mTimeHandler messages before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (adViewHelper != null) {
            adViewHelper.onDestroy();
        }
        mTimeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Brings both manager bar labels and the view model in line with the adapter's selection.
     */
    private void handlerSelectedCompletedCount() {
        // Matching counts, including 0 == 0 on an empty list, give the label that the select-all
        // button sets after selecting everything; otherwise it gets the label set after clearing.
        if (mMessageListAdapter.getSelectCount() == mMessageListAdapter.getTotalCount()) {
            tvManagerTopAllSelected.setText("\u53d6\u6d88\u5168\u9009");
        } else {
            tvManagerTopAllSelected.setText("\u5168\u9009");
        }

        // For example, 3 selected rows give the complete button the count 3, and 0 gives its plain
        // label.
        int selectCount = mMessageListAdapter.getSelectCount();
        if (selectCount > 0) {
            tvManagerTopComplete.setText("\u5b8c\u6210(" + selectCount + ")");
        } else {
            tvManagerTopComplete.setText("\u5b8c\u6210");
        }

        // Passes the real manager-mode flag, whereas the other dispatch call sites in this class
        // pass a fixed value.
        homeViewModel.dispatchSelectMailData(mMessageListAdapter.getSelectCount(), isManagerMode, mMessageListAdapter.getSelectedMessage());
    }

    /**
     * Step one of the tag load: refresh the tag list, then filter. A failure only hides loading
     * and no filter request is sent.
     */
    private void listMessageForTag() {
            presenter.listTags(new OnNetResultListener<MessageTagListResult>() {
                @Override
                public void onSuccess(MessageTagListResult result) {
                    // The manager is initialized per account email with the returned tags before
                    // filtering starts.
                    MessageTagManager.getInstance().init(AccountStore.getDefaultEmail(), mContext, result.var);
                    filterMessageByTagType();
                }

                @Override
                public void onFailure(CustomException e) {
                    hideLoading();
                }
            });
    }

    /**
     * Step two of the tag load. Parameters come from helper's current folder and tag, and a null
     * result means no request is sent.
     */
    private void filterMessageByTagType() {
        Map<String, Object> params = helper.createFilterFlagsParams();

        if(params==null){
            return;
        }

        // mStart is reset after the parameters are built, so the mStart == 0 checks in both
        // callbacks always pass and the deferred merge runs after every tag load.
        helper.mStart=0;
        presenter.filterMessageByTagType(params, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onFailure(CustomException e) {
                hideLoading();

                String msg = "\u83b7\u53d6\u90ae\u4ef6\u5217\u8868\u5931\u8d25";
                if (!TextUtils.isEmpty(e.msg)) {
                    msg = e.msg;
                }
                showToast(msg);

                // Finishes whichever indicator is active; with neither active, finishLoadMore is
                // called.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (helper.mStart == 0) {
                    listMessageForDeferHandleCommon();
                }
            }

            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // While refreshing, the result replaces the list, or is appended in manager mode
                // to keep the selection.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(result.var);
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(result.var);
                    }
                } else if (refreshLayout.isLoading()) {
                    // Load-more results go to setMessageList.
                    refreshLayout.finishLoadMore();
                    mMessageListAdapter.setMessageList(result.var);
                } else {
                    // Loads started in code, with no spinner, follow the same replace-or-append
                    // rule as a pull-to-refresh.
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(result.var);
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(result.var);
                    }
                }
                // tag and team folders show no tag item
                if(helper.mCurFolder != null && (helper.mCurFolder.parentId == EnFolderType.TagBox.getId()||helper.mCurFolder.parentId==EnFolderType.TeamBox.getId())){
                    mMessageListAdapter.removeTagItem();
                }

                resetPosition();

                // An empty or null page switches the layout to its no-more-data state.
                if (result.var == null || result.var.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Saves the adapter's complete list, not just this page.
                helper.saveMessageToDB(mContext, mMessageListAdapter.getAllMessageList());

                // With mStart at 0, deferred messages are fetched and inserted into the fresh
                // list.
                if (helper.mStart == 0) {
                    listMessageForDeferHandleCommon();
                }
            }
        });
    }

    /**
     * Computes the start of the next page, then loads it through the same path a refresh of this
     * folder and tag would use.
     */
    private void loadMoreData() {
        // The next page starts after the loaded messages: with 25 messages the request starts at
        // 25 and asks for helper.mSize more.
        helper.mStart = mMessageListAdapter.getMessageCount();
        // A non-all tag or a team sub-folder is loaded through the filter API, and everything else
        // through listMessages.
        if(helper.mCurTagBean!=null && helper.mCurTagBean.getType() != EnTagType.TagAll.getId() ||
                (helper.mCurFolder != null && helper.mCurFolder.parentId == EnFolderType.TeamBox.getId())){
            listMessageForTag();
        } else {
            listMessages();
        }
    }

    /**
     * Used after the mark-read-without-selection action so the reload keeps the current page size.
     */
    private void refreshAllMessageList() {
        timeRefreshList();
    }

    /**
     * Reloads the visible range from the top for the three-minute timer and for
     * refreshAllMessageList.
     */
    private void timeRefreshList() {
        helper.mStart = 0;
        // The periodic refresh reloads from row 0 with the current row count as the page size, so
        // rows already paged in stay on screen.
        // An empty list keeps the previous page size.
        if (mMessageListAdapter.getMessageCount() > 0) {
            // With 40 rows loaded the next request asks for 40; with 0 rows the previous size is
            // kept.
            helper.mSize = mMessageListAdapter.getMessageCount();
        }

        // Only the tag decides the path here: team sub-folders and the deferred folder take the
        // plain listMessages path.
        if(helper.mCurTagBean!=null && helper.mCurTagBean.getType() != EnTagType.TagAll.getId()){
            listMessageForTag();
        }else{
            listMessages();
        }
    }

    /**
     * Refreshes the message list
     */
    private void refreshList(boolean isHoneLoad) {
        // Every refresh starts from the first row.
        helper.mStart = 0;
        // isHoneLoad keeps the page size at the larger of the row count and 25: 40 rows give 40
        // and 10 rows give 25. A false value always resets to 25.
        if (isHoneLoad) {
            int messageListSize=mMessageListAdapter.getTotalCount();
            if(messageListSize>25){
                helper.mSize = mMessageListAdapter.getTotalCount();
            }else{
                helper.mSize = 25;
            }
        } else {
            helper.mSize = 25;
        }
        // The log line records the chosen page size.
        LogUtil.e("dev3344", "size=" +  helper.mSize);
        // refresh the folder list
        getAllFolderList();
        // sync third-party mailboxes if needed, then load the list
        syncPOPAccounts();
    }

    /**
     * Fetches up to 10 deferred messages that are due between the epoch start and today, newest
     * defer date first, and inserts them into the current list through deferMessageListChanged.
     */
    private void listMessageForDeferHandleCommon() {
        ListMessageForDeferBean listItem = new ListMessageForDeferBean();

        // Today's date in yyyyMMdd form becomes the upper end of the defer range.
        String todayDate = DateTimeUtil.getTime(new Date().getTime(), "yyyyMMdd");

        listItem.filter = new ListMessageForDeferBean.FilterBean();
        // The filter is a start:end pair of yyyyMMdd dates.
        listItem.filter.defer = "19700101:" + todayDate;

        // Sorted by deferred date in descending order, with totals and tags returned and a summary
        // window of 10.
        listItem.order = "deferredDate";
        listItem.desc = true;
        listItem.summaryWindowSize = 10;
        listItem.returnTotal = true;
        listItem.returnTag = true;

        listItem.start = 0;
        // Always the first 10 results, whatever page the main list is on.
        listItem.limit = 10;

        // A failure is ignored and the list stays as the main loader left it.
        OnNetResultListener listener = new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {

                deferMessageListChanged(result.var);
            }

            @Override
            public void onFailure(CustomException e) {

            }
        };

        // The request is sent as a Gson JSON string built from the bean's public fields.
        Gson gson = new Gson();
        String listJson = gson.toJson(listItem);

        presenter.listMessagesForDeferHandle(listJson, listener);
    }

    /**
     * Enters or leaves multi-select mode: swaps the title bar and the manager bar, adds or
     * restores the search and filter rows, and tells the view model the new selection.
     */
    private void changeManagerMode(boolean isOpen) {
        if (isOpen) {
            isManagerMode = true;
            rlTitleBar.setVisibility(View.GONE);
            rlManagerTopBar.setVisibility(View.VISIBLE);
            mMessageListAdapter.setManagerMode(isManagerMode);
            // The account tip is hidden while selecting; leaving the mode does not restore it, and
            // the next refreshAccountTipsUI call does.
            rlAccountTipContainer.setVisibility(View.GONE);

            // Search and filter rows are removed before the notify, so the adapter never draws
            // them with checkboxes.
            mMessageListAdapter.removeSearchAndFilter();
            mMessageListAdapter.notifyDataSetChanged();

            homeViewModel.dispatchSelectMailData(mMessageListAdapter.getSelectCount(), true, mMessageListAdapter.getSelectedMessage());


            // Sets both manager bar labels from the adapter's current selection, for example after
            // a long press that selected one row.
            handlerSelectedCompletedCount();
            if (adViewHelper != null) {
                adViewHelper.closeFloatPopView(); // no floating ad in manager mode
            }

        } else {
            isManagerMode = false;
            rlTitleBar.setVisibility(View.VISIBLE);
            rlManagerTopBar.setVisibility(View.GONE);

            mMessageListAdapter.setManagerMode(isManagerMode);
            // Leaving the mode clears every selection flag and the selected-id set before the
            // search and filter rows return.
            mMessageListAdapter.setAllSelected(false);
            mMessageListAdapter.clearSelectedIds();

            // Restores the rows removed on entry, then redraws the whole list.
            mMessageListAdapter.recoverSearchAndFilter();
            mMessageListAdapter.notifyDataSetChanged();
            homeViewModel.dispatchSelectMailData(mMessageListAdapter.getSelectCount(), false, mMessageListAdapter.getSelectedMessage());
            if (adViewHelper != null) {
                adViewHelper.showFloatPopView();
            }
        }
    }

    /**
     * Composing always starts with the menu of compose options.
     */
    private void goToComposeMessage() {
        showComposeMenu();
    }

    /**
     * Shows the compose menu at the top right and routes each choice to its editor.
     */
    private void showComposeMenu() {
        // Team mail entries are hidden for two hard-coded domains and shown for every other
        // domain.
        String domain = AccountStore.getDefaultAccount().getDomain();
        // team mail entries are hidden for these domains
        boolean showTeamMailEntry = !"company.example".equals(domain) && !"dev.company.example".equals(domain);
        ComposePopupWindow popupWindow = new ComposePopupWindow(getActivity());
        popupWindow.setAnimationStyle(R.style.pop_animation);
        popupWindow.setShowTeamMailEntry(showTeamMailEntry);
        // Anchored at the top right with offsets of 8 dp and 75 dp converted to pixels.
        popupWindow.showAtLocation(ivEditAction, Gravity.TOP | Gravity.RIGHT, DensityUtil.dip2px(getContext(), 8.0F),
                DensityUtil.dip2px(getContext(), 75.0F));
        // Each choice first uploads its own analytics event, then navigates.
        popupWindow.setOnItemClickListener(item -> {
            switch (item) {
                case MENU_ITEM_NORMAL:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_write_click", map, 2);
                    onCompose("/mail/composeMessageActivity");
                    break;
                case MENU_ITEM_NOTE:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_write_note_click", map, 2);
                    onCompose("/mail/WriteNoteAct");
                    break;
                // The calendar entry navigates directly and skips onCompose, so it never triggers
                // the team check.
                case MENU_ITEM_CALENDAR:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_calendar_click", map, 2);
                    ARouter.getInstance().build("/calendar/createScheduleActivity")
                            .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                            .navigation(getActivity());
                    break;
                case MENU_ITEM_WEEK_REPORT:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_weekreport_click", map, 2);
                    onCompose("/cooperate/cooperateWeeklyReportActivity");
                    break;
                case MENU_ITEM_TASK:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_assignment_click", map, 2);
                    onCompose("/cooperate/cooperateTaskActivity");
                    break;
                case MENU_ITEM_COMMON_APPROVAL:
                    DfgaPlatform.getInstance().uploadEvent("mail_up_plus_approve_click", map, 2);
                    onCompose("/cooperate/cooperateCommonApprovalActivity");
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Opens an editor route. Team report, task and approval routes ask for confirmation when the
     * account has no team.
     */
    public void onCompose(String action) {
        // Team availability comes from the default account.
        boolean teamAvailable = AccountStore.getDefaultAccount().isTeamAvailable();
        boolean isTeamMail = "/cooperate/cooperateWeeklyReportActivity".equals(action)
                || "/cooperate/cooperateTaskActivity".equals(action)
                || "/cooperate/cooperateCommonApprovalActivity".equals(action);
        // fromPage is set before either navigation, so the confirmed path and the direct path both
        // see 101.
        WindowUtils.fromPage = 101;
        // Only team routes on an account without a team show the dialog; all other routes navigate
        // at once.
        if (!teamAvailable && isTeamMail) {
            // the user has no team: confirm before opening a team mail editor
            CustomSimpleDialog confirmDialog = new CustomSimpleDialog(getContext());
            // Navigation happens only from the positive button; the negative button just
            // dismisses.
            confirmDialog.setMessage("\u8be5\u90ae\u4ef6\u4e3a\u56e2\u961f\u90ae\u4ef6\uff0c\u4f60\u672a\u521b\u5efa\u6216\u52a0\u5165\u4efb\u4f55\u56e2\u961f\uff0c\u662f\u5426\u7ee7\u7eed\u7f16\u8f91\uff1f")
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            confirmDialog.dismiss();
                            ARouter.getInstance().build(action)
                                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                                    .navigation(getActivity());
                        }

                        @Override
                        public void onNegtiveClick() {
                            confirmDialog.dismiss();
                        }
                    }).show();
            return;
        }
        // Direct path for normal routes and for accounts that have a team.
        ARouter.getInstance().build(action)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(getActivity());
    }

    /**
     * Applies a drawer selection. Entries that create folders or tags only navigate, an account
     * entry of email type 10 switches the default account, and any other leaf resets the tag
     * filter, updates the unread count and loads its list.
     */
    public void drawerItemChanged(MailFolderResult.FolderBean folderBean) {
        LogUtil.e("drawerItem", "fid=" + folderBean.id);
        // The new-folder entry opens the creation screen and returns before helper state changes.
        if (folderBean.id == EnFolderType.NewFolder.getId()) {
            ARouter.getInstance().build("/mail/createFolderActivity")
                    .withInt("folder_operate", 1)
                    .withInt("folder_id", 0)
                    .withString("folder_name", "")
                    .withBoolean("from_drawer", true)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext);
            return;
        }
        // The new-tag entry is recognized by its fixed display name, not by an id.
        if ("\u65b0\u5efa\u6807\u7b7e".equals(folderBean.name)) {
            ARouter.getInstance().build("/mail/createTagActivity")
                    .withString("tag_key", "")
                    .withString("tag_name", "")
                    .withInt("tag_index", R.drawable.tag_circle_0)
                    .withInt("tag_operate", 1)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext);
            return;
        }
        // Reference comparison: re-selecting the same object is ignored, while a different object
        // with the same id reloads.
        if (helper.mCurFolder == folderBean) {
            return;
        }

        // switching between two accounts of type 10
        MailFolderResult.FolderBean lastFolder = helper.mCurFolder;
        // Counts as an account switch only when both entries have email type 10 and different
        // names; the result only decides whether a success toast appears.
        boolean isSwitchAccount = lastFolder != null && lastFolder.emailType == 10 && folderBean.emailType == 10
                && lastFolder.name != null && !lastFolder.name.equals(folderBean.name);

        helper.mCurFolder = folderBean;
        // Every folder change resets the filter to all tags and selects the panel's first entry.
        helper.mCurTagBean = new MessageTagBean("\u5168\u90e8", EnTagType.TagAll.getId(), null);
        tagPanel.setSelectedByIndex(0);
        tvTagLabel.setText(helper.mCurTagBean.getName());
        mMessageListAdapter.setCurrentTagBean(helper.mCurTagBean);

        // Account entries of email type 10 return here; doHandleTortatixMail reloads through
        // refreshList(true), which keeps the page size.
        if (folderBean.itemType == MailFolderResult.ITEM_ACCOUNT && folderBean.emailType == 10) {
            doHandleTortatixMail(isSwitchAccount);
            return;
        }

        // Polling starts only for email type 20 with the pop flag and a name other than the user's
        // own address.
        boolean isThirdAccount = folderBean != null && !TextUtils.isEmpty(folderBean.name)
                && !folderBean.name.equals(WMKV.getString("kv_user_email")) && folderBean.emailType == 20
                && folderBean.flags != null && folderBean.flags.pop;
        // The tip is refreshed for every non-account folder, which hides it when the new folder is
        // not a third-party account.
        refreshAccountTipsUI();
        if (isThirdAccount) {
            // Starts the status polling; each later check is queued by refreshAccountTipsUI while
            // the code stays pending.
            mAccountTimeHandler.sendEmptyMessageDelayed(MESSAGE_ACCOUNT_REFRESH, mAccountDurationTime);
        }

        // The cached unread count is used only for folder and account items outside the team, tag
        // and red flag parents; those parents leave the previous count in place.
        if (folderBean != null && (folderBean.itemType == MailFolderResult.ITEM_TYPE_FOLDER || folderBean.itemType == MailFolderResult.ITEM_ACCOUNT)) {
            int parentId = folderBean.parentId;
            if (parentId != EnFolderType.TeamBox.getId() && parentId != EnFolderType.TagBox.getId()
                    && parentId != EnFolderType.RedFlag.getId()) {
                Account account = AccountStore.getDefaultAccount();
                String email = "";
                if (account != null && account.getUserInfo() != null) {
                    email = account.getUserInfo().getEmail();
                }
                long cntUnread = FolderConfig.getInstance().getUnreadCount(email, folderBean.id);
                homeViewModel.curFolderUnreadCount.setValue(cntUnread);
            }
        } else {
            // Other item types have no count, so 0 is published and the tag item is hidden.
            homeViewModel.curFolderUnreadCount.setValue(0L);
        }

        // Only leaf folders load a list; paging restarts and any running indicator is finished
        // first.
        if (helper.mCurFolder != null
                && (helper.mCurFolder.subFolderList == null || helper.mCurFolder.subFolderList.isEmpty())) {
            helper.mStart = 0;
            // Ends a running pull or load-more, so the new folder's callbacks take the branch for
            // code-started loads.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // The deferred folder uses its two-step loader and updates the title before returning.
            if (helper.mCurFolder.id == EnFolderType.DeferHandle.getId()) {
                listMessageForDeferHandle();
                refreshNameAndMailCount();
                return;
            }
            // tag, team and red flag folders are loaded through the filter API
            if (helper.mCurFolder.parentId == EnFolderType.TagBox.getId()
                    || helper.mCurFolder.parentId == EnFolderType.TeamBox.getId()
                    || helper.mCurFolder.id == EnFolderType.RedFlag.getId()) {
                // Tag, team and red flag folders are shown as a filter, so a tag bean is built
                // from the folder and the filter API is used.
                MessageTagBean tagBean = new MessageTagBean();
                if (helper.mCurFolder.parentId == EnFolderType.TagBox.getId()) {
                    tagBean.setType(EnTagType.TagCustom.getId());
                    tagBean.setName(helper.mCurFolder.name);
                    // A custom tag uses the folder id, as a string, as its tag id.
                    tagBean.setId("" + helper.mCurFolder.id);
                    tagBean.setSelected(false);
                } else if (helper.mCurFolder.parentId == EnFolderType.TeamBox.getId()) {
                    // Team sub-folders map to week report, task and approval tags by folder id.
                    if (helper.mCurFolder.id == EnFolderType.WeekBox.getId()) {
                        tagBean = new MessageTagBean("\u5468\u62a5", EnTagType.TagWeek.getId(),
                                EnTagType.TagWeek.getName());
                    } else if (helper.mCurFolder.id == EnFolderType.TaskBox.getId()) {
                        tagBean = new MessageTagBean("\u4efb\u52a1\u90ae\u4ef6", EnTagType.TagTask.getId(),
                                EnTagType.TagTask.getName());
                    } else if (helper.mCurFolder.id == EnFolderType.ApproveBox.getId()) {
                        tagBean = new MessageTagBean("\u5ba1\u6279", EnTagType.TagApproval.getId(),
                                EnTagType.TagApproval.getName());
                    } else {
                        // Any other team sub-folder falls back to the vacate tag.
                        tagBean = new MessageTagBean("\u8bf7\u5047", EnTagType.TagVacate.getId(),
                                EnTagType.TagVacate.getName());
                    }
                } else {
                    // The red flag tag gets no id string, only a type and a name.
                    tagBean = new MessageTagBean("\u7ea2\u65d7\u90ae\u4ef6", EnTagType.TagRedFlag.getId(), null);
                }
                // Stored as the current tag so that filterMessageByTagType builds its request from
                // it.
                helper.mCurTagBean = tagBean;
                listMessageForTag();
            } else {
                listMessages();
            }
        }
        // The title is updated after the load has been started.
        refreshNameAndMailCount();
    }

    /**
     * First step of the deferred folder: fetch messages deferred to today from folders 1 and 3 and
     * every child of the other box, then merge them with all deferred messages in
     * listMessageForDeferHandleForAll.
     */
    private void listMessageForDeferHandle() {
        ListMessageForDeferBean listItem = new ListMessageForDeferBean();
        // Folder ids 1 and 3 are always included, and each cached folder whose parent is OtherBox
        // is added after them.
        listItem.fids = new ArrayList<>();
        listItem.fids.add(1);
        listItem.fids.add(3);
        List<MailFolderResult.FolderBean> folderBeans = FolderConfig.getInstance()
                .getFolderList(AccountStore.getDefaultEmail());
        if (folderBeans != null && folderBeans.size() > 0) {
            for (MailFolderResult.FolderBean folderBean : folderBeans) {
                if (folderBean.parentId == EnFolderType.OtherBox.getId()) {
                    listItem.fids.add(folderBean.id);
                }
            }
        }

        String todayDate = DateTimeUtil.getTime(new Date().getTime(), "yyyyMMdd");

        listItem.filter = new ListMessageForDeferBean.FilterBean();
        // The range is today:today, so only messages deferred to the current date match.
        listItem.filter.defer = todayDate + ":" + todayDate;

        listItem.order = "deferredDate";
        listItem.desc = false;
        listItem.summaryWindowSize = 10;
        listItem.returnTotal = true;
        listItem.returnTag = true;

        // limit is mStart + 10: at start 0 the request asks for 10, and at start 25 it asks for
        // 35.
        listItem.start = helper.mStart;
        listItem.limit = helper.mStart + 10;

        // Success and failure both continue to the second step; failure passes null so that only
        // the full deferred list is shown.
        OnNetResultListener listener = new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                listMessageForDeferHandleForAll(result);
            }

            @Override
            public void onFailure(CustomException e) {
                listMessageForDeferHandleForAll(null);
            }
        };

        // In thread mode no request is sent, so neither step runs and the list keeps its previous
        // rows.
        if (!isThreadMode()) {
            presenter.listMessagesForDeferHandle(new Gson().toJson(listItem), listener);
        }
    }

    /**
     * Loads all deferred messages and merges them with today's deferred messages
     */
    private void listMessageForDeferHandleForAll(MessageListResult todayResult) {
        // A null result from the first step leaves todayList null, which makes the merge fall back
        // to reordering the full list.
        List<MessageInfo> todayList = todayResult != null ? todayResult.var : null;
        ListMessageForDeferBean listItem = new ListMessageForDeferBean();
        listItem.fids = new ArrayList<>();
        listItem.fids.add(1);
        listItem.fids.add(3);
        List<MailFolderResult.FolderBean> folderBeans = FolderConfig.getInstance()
                .getFolderList(AccountStore.getDefaultEmail());
        if (folderBeans != null && folderBeans.size() > 0) {
            for (MailFolderResult.FolderBean folderBean : folderBeans) {
                if (folderBean.parentId == EnFolderType.OtherBox.getId()) {
                    listItem.fids.add(folderBean.id);
                }
            }
        }

        listItem.filter = new ListMessageForDeferBean.FilterBean();
        // An open-ended range from the epoch start, so every deferred message matches.
        listItem.filter.defer = "19700101:";

        listItem.order = "deferredDate";
        listItem.desc = false;
        listItem.summaryWindowSize = 10;
        listItem.returnTotal = true;
        listItem.returnTag = true;

        listItem.start = helper.mStart;
        // With mStart 0 and mSize 25 the limit is 25; the limit grows with the start, as in the
        // first step.
        listItem.limit = helper.mStart + helper.mSize;

        OnNetResultListener listener = new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // The merged list is applied with the same replace, append or set rule that
                // listMessages uses.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(mergeMessageInfoList(todayList, result.var));
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(mergeMessageInfoList(todayList, result.var));
                    }
                    resetPosition();
                } else if (refreshLayout.isLoading()) {
                    refreshLayout.finishLoadMore();
                    int totalSelectCount = mMessageListAdapter.getSelectCount();
                    int messageCount = mMessageListAdapter.getTotalCount();
                    // Computed before the new rows are set; when more rows arrive while everything
                    // was selected, the select-all label is reset below.
                    boolean isAllSelected = totalSelectCount > 0 && totalSelectCount == messageCount;

                    if (result.var != null && !result.var.isEmpty() && isManagerMode && isAllSelected) {
                        tvManagerTopAllSelected.setText("\u5168\u9009");
                    }
                    mMessageListAdapter.setMessageList(mergeMessageInfoList(todayList, result.var));
                    resetPosition();
                } else {
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(mergeMessageInfoList(todayList, result.var));
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(mergeMessageInfoList(todayList, result.var));
                    }
                    resetPosition();
                }

                // An empty full result ends paging even when today's list had rows.
                if (result.var == null || result.var.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Saves the adapter's whole list after the merge.
                helper.saveMessageToDB(mContext, mMessageListAdapter.getAllMessageList());
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        };

        if (!isThreadMode()) {
            presenter.listMessagesForDeferHandle(new Gson().toJson(listItem), listener);
        }
    }

    /**
     * Today's messages first, then other deferred messages due by today, then later ones
     */
    private List<MessageInfo> mergeMessageInfoList(List<MessageInfo> todayList, List<MessageInfo> allList) {
        // With no today list, the full list is only reordered so that due rows come before later
        // ones.
        if (todayList == null || todayList.isEmpty()) {
            return adjustDeferHandleMessageInfoOrder(allList);
        }
        // With today's rows but an empty full list, today's rows are returned unchanged.
        if (allList == null || allList.isEmpty()) {
            return todayList;
        }
        // Result order: today's rows, then full-list rows due by end of day, then rows due later.
        // For today [A] and full [A, B due, C later], the result is [A, B, C].
        List<MessageInfo> mergedList = new ArrayList<>();
        List<MessageInfo> laterList = new ArrayList<>();
        mergedList.addAll(todayList);
        for (int i = 0; i < allList.size(); i++) {
            MessageInfo messageInfo = allList.get(i);
            // Rows already in today's list are skipped, and rows that are not deferred mail are
            // dropped.
            if (!isExistMessageInfoInAllList(messageInfo, todayList) && messageInfo.viewType == MessageListAdapter.TYPE_MAIL_ITEM
                    && messageInfo.flags != null && messageInfo.flags.deferHandle) {
                long endSecond = DateTimeUtil.getEndTime() / 1000;
                long deferSecond = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
                // End of day in seconds is the cut-off; a defer time equal to it still counts as
                // due.
                if (deferSecond > endSecond) {
                    laterList.add(messageInfo);
                } else {
                    mergedList.add(messageInfo);
                }
            }
        }
        // Later rows are appended last, keeping their original relative order.
        mergedList.addAll(laterList);
        return mergedList;
    }

    /**
     * Puts deferred messages due by today before those due later
     */
    private List<MessageInfo> adjustDeferHandleMessageInfoOrder(List<MessageInfo> messageList) {
        // Null or empty input is returned as is.
        if (messageList == null || messageList.isEmpty()) {
            return messageList;
        }
        List<MessageInfo> laterList = new ArrayList<>();
        List<MessageInfo> dueList = new ArrayList<>();
        // A stable split of deferred mail rows into due and later rows, keeping their order: [L1,
        // D1, L2, D2] becomes [D1, D2, L1, L2]. All other rows are dropped.
        for (int i = 0; i < messageList.size(); i++) {
            MessageInfo messageInfo = messageList.get(i);
            if (messageInfo.viewType == MessageListAdapter.TYPE_MAIL_ITEM && messageInfo.flags != null && messageInfo.flags.deferHandle) {
                long endSecond = DateTimeUtil.getEndTime() / 1000;
                long deferSecond = DateTimeUtil.convertString2Date(messageInfo.defer, "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
                if (deferSecond > endSecond) {
                    laterList.add(messageInfo);
                } else {
                    dueList.add(messageInfo);
                }
            }
        }
        // Due rows come first and later rows follow them in the returned list.
        dueList.addAll(laterList);
        return dueList;
    }

    /**
     * Linear scan by id, so merging n rows against m today rows costs n × m comparisons.
     */
    private boolean isExistMessageInfoInAllList(MessageInfo messageInfo, List<MessageInfo> messageList) {
        for (MessageInfo msg : messageList) {
            if (msg.id.equals(messageInfo.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches to the account behind the selected entry and reloads everything for it. The toast
     * appears only for a switch between two type-10 accounts with different names.
     */
    private void doHandleTortatixMail(boolean isSwitchAccount) {
        rlAccountTipContainer.setVisibility(View.GONE);
        // The folder's accountId becomes the default account, and every later AccountStore lookup
        // in this class uses it.
        AccountStore.setDefaultAccount(helper.mCurFolder.accountId);
        // Skin changes are broadcast for other screens and applied to this fragment's icons
        // straight away.
        RxBus.get().post(new ChangeSkinEvent(true));
        changeSkin();
        // Account list fetch with no listener.
        getPopAccountsForUpdate();
        // Keeps the page size at the row count when above 25, and syncs POP accounts or lists the
        // current folder.
        refreshList(true);
        tvFolderName.setText("\u6536\u4ef6\u7bb1");
        // The toast appears only for a real switch, not when first selecting an account entry.
        if (isSwitchAccount) {
            showToast("\u5e10\u53f7\u5207\u6362\u6210\u529f");
        }
    }

    /**
     * Shows the sync state of the current third-party mailbox
     */
    private void refreshAccountTipsUI() {
        // Tip visibility follows the account's status code: S_OK hides it and stops polling,
        // pending codes show progress and queue the next check, and any other code shows an error
        // message.
        MailFolderResult.FolderBean tmpFolder = helper.mCurFolder;
        boolean isThirdAccount = tmpFolder != null && tmpFolder.flags != null && tmpFolder.flags.pop
                && !TextUtils.isEmpty(tmpFolder.name) && !tmpFolder.name.equals(WMKV.getString("kv_user_email"));
        if (!isThirdAccount) {
            rlAccountTipContainer.setVisibility(View.GONE);
            return;
        }
        POPAccountResult.POPAccount popAccount = AccountConfig.getInstance()
                .getPopAccount(AccountStore.getDefaultEmail(), tmpFolder.name);
        // A missing account, stats or code returns without touching the tip, so a tip shown
        // earlier stays on screen.
        if (popAccount == null || popAccount.stats == null || TextUtils.isEmpty(popAccount.stats.code)) {
            return;
        }
        String code = popAccount.stats.code;
        // Success removes every queued check, which ends the polling loop.
        if (code.equals("S_OK")) {
            rlAccountTipContainer.setVisibility(View.GONE);
            // Removes only MESSAGE_ACCOUNT_REFRESH; the list refresh handler is unaffected.
            mAccountTimeHandler.removeMessages(MESSAGE_ACCOUNT_REFRESH);
        } else if (code.equals("PENDING") || code.equals("CONNECTING") || code.equals("RUNNING")) {
            // still syncing: check again later
            mAccountTimeHandler.sendEmptyMessageDelayed(MESSAGE_ACCOUNT_REFRESH, mAccountDurationTime);
            // The tip is shown only for folders under an account, never for the account entry
            // itself, though polling continues in both cases.
            if (tmpFolder.itemType != MailFolderResult.ITEM_ACCOUNT) {
                rlAccountTipContainer.setVisibility(View.VISIBLE);
                ivErrorIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvAccountTips.setText("\u90ae\u4ef6\u6536\u53d6\u4e2d...");
            }
        } else {
            // Any code outside S_OK and the three pending codes counts as an error.
            if (tmpFolder.itemType != MailFolderResult.ITEM_ACCOUNT) {
                rlAccountTipContainer.setVisibility(View.VISIBLE);
                ivErrorIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The error text is looked up in HttpConstants.httpCodeMap by the status code.
                tvAccountTips.setText(HttpConstants.httpCodeMap.get(code));
            }
        }
    }

    /**
     * Sets the title from the current folder: the user's own address, a system folder's enum name,
     * or the folder's own name.
     */
    private void refreshNameAndMailCount() {
        if (helper.mCurFolder == null) {
            return;
        }
        // Any exception leaves the previous title in place.
        try {
            MailFolderResult.FolderBean curFolder = helper.mCurFolder;
            String userEmail = WMKV.getString("kv_user_email", "");
            // The folder named after the signed-in address shows that address as its title.
            if (!TextUtils.isEmpty(userEmail) && userEmail.equals(curFolder.name)) {
                refreshBoxName(curFolder.name);
                return;
            }
            // System folders are matched by id and show the name from EnFolderType rather than the
            // folder's name.
            if (curFolder.id == EnFolderType.RedFlag.getId()) {
                refreshBoxName(EnFolderType.RedFlag.getName());
            } else if (curFolder.id == EnFolderType.InBox.getId()) {
                refreshBoxName(EnFolderType.InBox.getName());
            } else if (curFolder.id == EnFolderType.Draft.getId()) {
                refreshBoxName(EnFolderType.Draft.getName());
            } else if (curFolder.id == EnFolderType.Trash.getId()) {
                refreshBoxName(EnFolderType.Trash.getName());
            } else if (curFolder.id == EnFolderType.Deleted.getId()) {
                refreshBoxName(EnFolderType.Deleted.getName());
            } else if (curFolder.parentId == EnFolderType.TeamBox.getId()) {
                MessageTagManager.getInstance().getMessageTagStyleByName(AccountStore.getDefaultEmail(), curFolder.name);
                refreshBoxName(curFolder.name);
            } else {
                refreshBoxName(curFolder.name);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the title text only.
     */
    private void refreshBoxName(String name) {
        tvFolderName.setText(name);
    }

    /**
     * A tap on the mask elsewhere closes the tag panel the same way the tag panel click does,
     * re-enabling the floating ad.
     */
    @Subscribe
    public void onMaskLayerClickEvent(MaskLayerClickEvent event) {
        ObjectAnimator animator =  ObjectAnimator.ofFloat(ivArrow, "rotation", 180f, 0f);
        animator.setDuration(150).start();
        RxBus.get().post(new MaskLayerCloseEvent());
        showMaskLayer(false);
        if (adViewHelper != null) {
            adViewHelper.enableFloatPopView();
        }
    }


    /**
     * Adds the chosen tags to the selected messages
     */
    @Subscribe
    public void refreshMessageTagList(RefreshTagListEvent refreshTagListEvent) {
        // Adds tags chosen elsewhere to the selected messages on the server, then merges them into
        // the local rows.
        if (refreshTagListEvent.tagList == null || refreshTagListEvent.tagList.isEmpty()) {
            return;
        }

        // Local ids read from the adapter; this shadows the ids field used by revoke.
        List<String> ids = mMessageListAdapter.getSelectIds();  // message ids
        List<String> tags = refreshTagListEvent.getTagNameList();   // tag names
        if (ids == null || ids.isEmpty()) {
            showToast("\u8bf7\u9009\u62e9\u4fe1\u4ef6");
            return;
        }
        if (tags == null || tags.isEmpty()) {
            showToast("\u8bf7\u9009\u62e9\u6807\u7b7e");
            return;
        }
        showLoading();
        // The empty list passed as the fourth argument means no tags are removed by this update.
        selectTagPresenter.updateMessageTags(AccountStore.getDefaultAccount(), ids, tags, new ArrayList<>(), new OnNetResultListener<UpdateMessageTagResult>() {
            @Override
            public void onSuccess(UpdateMessageTagResult o) {
                hideLoading();
                // merge the new tags into the local messages
                for (String msgId : ids) {
                    // Rows no longer in the list are skipped, so messages removed in the meantime
                    // do not fail the merge.
                    int pos = mMessageListAdapter.getMessagePosition(msgId);
                    if (pos == -1) {
                        continue;
                    }
                    MessageInfo msgInfo = mMessageListAdapter.getMessageInfoByPosition(pos);
                    if (msgInfo == null) {
                        continue;
                    }
                    // Merges the tag names into the row; one full redraw follows the loop.
                    msgInfo.mergeTag(tags);
                }
                mMessageListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
            }
        });
    }

    /**
     * Reacts to list changes from other screens: drafts and sent mail reload their folders, a read
     * message is patched in place, and a profile change reloads any folder.
     */
    @Subscribe
    public void onRefreshMessageList(RefreshMessageListEvent refreshMessageListEvent) {
        // Saving a draft reloads only when the drafts folder is open, with the page size reset to
        // 25.
        if (refreshMessageListEvent.refreshMessageListType == EnRefreshMessageListType.SaveDraft) {
            if (homeViewModel.curFolder.getValue() != null && homeViewModel.curFolder.getValue().id
                    == EnFolderType.Draft.getId()) {
                refreshList(false);
            }
        } else if (refreshMessageListEvent.refreshMessageListType == EnRefreshMessageListType.SentMessage) {
            // Sending reloads the drafts or sent folder, because a message may have left the first
            // and joined the second.
            if (homeViewModel.curFolder.getValue() != null && (homeViewModel.curFolder.getValue().id == EnFolderType.Draft.getId()
                    || homeViewModel.curFolder.getValue().id == EnFolderType.SentBox.getId())) {
                refreshList(false);
            }
        } else if (refreshMessageListEvent.refreshMessageListType == EnRefreshMessageListType.ReadMessage) {
            // update the read message locally
            String messageId = refreshMessageListEvent.param;
            MessageInfo messageInfo = refreshMessageListEvent.messageInfo;

            // The position is looked up first; -1, a missing row or a missing new message stops
            // the update.
            int position = mMessageListAdapter.getPositionByMessageId(messageId);
            MessageInfo oldMessageInfo = mMessageListAdapter.getMessageInfoByPosition(position);
            if (position == -1 || oldMessageInfo == null || messageInfo==null) {
                return;
            }
            // Only the read and flagged flags are copied from the new message; the row's other
            // fields stay as loaded.
            oldMessageInfo.flags.read = messageInfo.flags.read;
            oldMessageInfo.flags.flagged = messageInfo.flags.flagged;
            mMessageListAdapter.notifyItemChanged(position);
        } else if (refreshMessageListEvent.refreshMessageListType == EnRefreshMessageListType.RefreshProfile) {
            // A profile change always reloads with a page size of 25.
            refreshList(false);
        }
    }


    /**
     * Restores the messages recorded in the ids field to their folders with one request per id,
     * then reloads the list once every request has answered.
     */
    @Subscribe
    public void revoke(RevokeEvent revokeEvent){
        // move the deleted messages back to their folders
        if(ids==null || ids.size()==0){
            return;
        }
        // One request is sent per id, carrying only that id and the folder recorded for it. The
        // toast, loading and reload are handled once, after every request has answered; any
        // failed request makes the revoke count as failed.
        int[] pending = {ids.size()};
        // Single-element arrays serve as mutable counters, because anonymous classes can capture
        // only effectively final locals.
        boolean[] failed = {false};
        for(int j=0; j<ids.size(); j++){
            Map<String,Object> fidAndId=new HashMap<>();
            // The folder for each id comes from the adapter's id-to-folder map, which
            // setSelectedFoldId fills on selection and in the delete handler.
            fidAndId.put("fid",mMessageListAdapter.getSelectedIdMap().get(ids.get(j)));
            Map<String, Object> params = new HashMap<>();
            params.put("attrs", fidAndId);
            // Each request carries one id, so the folder sent always belongs to that id.
            params.put("ids", Collections.singletonList(ids.get(j)));
            // The loop index is copied into an effectively final local.
            int i=j;
            // Called once per id; the loading indicator is hidden only by the last callback or by
            // the reload it starts.
            showLoading(false);
            // With 3 ids, pending starts at 3; if 2 succeed and 1 fails, whichever callback
            // answers last shows the failure toast.
            presenter.updateMessageInfos(params, new OnNetResultListener<BaseResult>() {
                            @Override
                            public void onFailure(CustomException e) {
                                // A transport failure marks the revoke failed, and only the last
                                // answer reports it.
                                failed[0]=true;
                                if(--pending[0]==0){
                                    revokeSuccess=false;
                                    showToast("\u64a4\u9500\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                                    hideLoading();
                                }
                            }

                            @Override
                            public void onSuccess(BaseResult o) {
                                // A non-ok or missing result also counts as a failure.
                                if (o == null || !o.isOk()) {
                                    failed[0]=true;
                                }
                                // The last answer to arrive reloads only when no request failed.
                                if (--pending[0]==0 && !failed[0]) {
                                    {
                                        // refresh drawer folders and badges
                                        RxBus.get().post(new RefreshDrawerFolderListEvent());
                                        RxBus.get().post(new RefreshBadgeCountEvent());
                                        revokeSuccess=true;
                                        // Reloads from the first row through the tag path or the
                                        // plain path, and that loader's callback hides the loading
                                        // indicator.
                                        helper.mStart = 0;
                                        if(helper.mCurTagBean!=null && helper.mCurTagBean.getType() != EnTagType.TagAll.getId()){
                                            listMessageForTag();
                                        }else{
                                            listMessages();
                                        }
                                    }
                                } else if (pending[0]==0) {
                                    {
                                        // Reached when this success callback is the last to answer
                                        // but an earlier request failed.
                                        revokeSuccess=false;
                                        hideLoading();
                                        showToast("\u64a4\u9500\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                                    }
                                }
                            }
                        }
            );
        }
    }

    /**
     * Shows messages sent by other screens; empty text is ignored.
     */
    @Subscribe
    public void reportShowMessage(ReportShowMessageEvent messageEvent) {
        if (!TextUtils.isEmpty(messageEvent.message)) {
            showToast(messageEvent.message);
        }
    }


    /**
     * Quick actions from the home manager menu: action 1 marks the selection read, and the two red
     * flag actions set or clear the flag according to the event's tag.
     */
    @Subscribe
    public void homeManagerActionChanged(HomeManagerActionEvent2 homeManagerActionEvent) {
        // Whatever the action, manager mode ends once the switch is done.
        switch (homeManagerActionEvent.actionType) {
            case 1:
                markAsRead(new DialogBean("make_read",""), mMessageListAdapter.getSelectedMessage());
                break;
            case HomeManagerActionEvent2.EVENT_MARK_RED_FLAG:
            case HomeManagerActionEvent2.EVENT_MARK_UN_RED_FLAG:
                // Both red flag event types go through markAsRedFlag, which sets the flag value
                // from the tag.
                markAsRedFlag(homeManagerActionEvent.tag, mMessageListAdapter.getSelectedMessage());
                break;
            default:
                break;
        }

        // Leaves manager mode right after the request is sent, without waiting for its result.
        changeManagerMode(false);
        ((MainActivity) getActivity()).stopReceiveItem();
    }

    // action types: 1 mark, 2 delete, 3 move, 4 mark all as read
    @Subscribe
    public void homeManagerActionChanged(HomeManagerActionEvent homeManagerActionEvent) {
        // An event with alreadyHandled set means the server call was already made elsewhere, so
        // only the local rows are removed.
        switch (homeManagerActionEvent.actionType) {
            case HomeManagerActionEvent.EVENT_MOVE_MESSAGE:
                // The move was done elsewhere, so only the rows are removed, and the early return
                // skips the mode exit at the end.
                if (homeManagerActionEvent.alreadyHandled) {
                    handleAfterActionDoneLogic(homeManagerActionEvent.ids);
                    return;
                } else {
                    // Menu items for the destination folders of the default account.
                    List<DialogBean> dialogBeans = helper.createMoveMenuItems(AccountStore.getDefaultAccount());
                    // A new dialog is created for each move action.
                    moveDialog = new MessageListBottomSheetDialog(getActivity());
                    if(!moveDialog.isShowing()){
                        moveDialog
                                .setData(dialogBeans)
                                .setDialogTitle("\u79fb\u52a8\u81f3").setOnClickListener(dialogBean -> {
                                    // Ids are read when a destination is tapped, and the
                                    // destination folder id is dialogBean.id.
                                    List<String> ids=mMessageListAdapter.getSelectIds();
                                    Map<String,Object> fidAndId=new HashMap<>();
                                    // The server moves messages by updating their fid attribute.
                                    fidAndId.put("fid",dialogBean.id);
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("attrs", fidAndId);
                                    params.put("ids", ids);
                                    // A move shows a toast that includes the destination title
                                    // after success.
                                    moveSelectMessage(params,dialogBean.title, false);

                                    moveDialog.dismiss();
                                }).show();
                    }
                }
                break;
            // A delete handled elsewhere removes the rows locally and may start the revoke
            // countdown.
            case HomeManagerActionEvent.EVENT_DELETE_MESSAGE:
                if (homeManagerActionEvent.alreadyHandled) {
                    ids = homeManagerActionEvent.ids;   // kept for revoke
                    mMessageListAdapter.setDeleteIds(ids);
                    handleAfterActionDoneLogic(homeManagerActionEvent.ids);
                    // Only non-permanent deletes coming from the receive screen can be revoked.
                    if (!homeManagerActionEvent.isRemoveCompletely && homeManagerActionEvent.isFromReceiveDelete) {
                        // Records the folder for the first id only, from the event's foldId; other
                        // ids keep whatever folder the map already holds.
                        mMessageListAdapter.setSelectedFoldId(homeManagerActionEvent.foldId, homeManagerActionEvent.ids.get(0));
                        revokeDelete();
                    }
                    return;
                } else {
                    // The deleted folder itself deletes permanently after confirmation; every
                    // other folder moves the messages into the deleted folder.
                    ids = mMessageListAdapter.getSelectIds();
                    // The folder comes from helper here and not from the view model.
                    if (helper.mCurFolder != null && helper.mCurFolder.id == EnFolderType.Deleted.getId()){
                        deleteMessages(ids);
                    }else{
                        // Delete ids are recorded in the adapter before the request is sent.
                        mMessageListAdapter.setDeleteIds(ids);
                        Map<String,Object> fidAndId=new HashMap<>();
                        // Deleting is a move whose target fid is the deleted folder's id.
                        fidAndId.put("fid",EnFolderType.Deleted.getId());
                        Map<String, Object> params = new HashMap<>();
                        params.put("attrs", fidAndId);
                        params.put("ids", ids);
                        // isDelete true makes the success path start the revoke countdown and show
                        // the moved toast only in conversation mode.
                        moveSelectMessage(params,"\u5df2\u5220\u9664", true);
                    }
                }
                break;
            case HomeManagerActionEvent.EVENT_MARK_MESSAGE:
                if (homeManagerActionEvent.alreadyHandled) {
                    handleAfterActionDoneLogic(homeManagerActionEvent.ids);
                    return;
                } else {
                    // With messages selected the mark dialog opens; with none, the whole folder is
                    // marked read.
                    List<MessageInfo> messres=mMessageListAdapter.getSelectedMessage();
                    int selectCount = messres!=null?messres.size():0;
                    if (selectCount > 0){
                        List<DialogBean> dialogBeans;
                        // The menu items depend on the selected messages.
                        dialogBeans = helper.createMarkMessageDialogMenuItems(messres);
                        dialog = new MessageListBottomSheetDialog(getActivity());
                        if(!dialog.isShowing()){
                            // The bottom sheet wraps its content height.
                            dialog.setContentViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            dialog.setData(dialogBeans)
                                    .setDialogTitle(getString(R.string.mark_as)).setOnClickListener(dialogBean -> {
                                        onMarkDialogItemClicked(dialogBean, messres);
                                        // Picking an item leaves manager mode and stops the
                                        // activity's item menu before the dialog closes.
                                        changeManagerMode(false);
                                        ((MainActivity) getActivity()).stopReceiveItem();
                                        dialog.dismiss();
                                    }).show();
                        }
                        // Returns before the mode exit at the end of the method, so manager mode
                        // stays open while the mark dialog is up.
                        return;
                    }else{
                        // nothing selected: mark the whole folder as read
                        int fid = homeViewModel.curFolder.getValue().id;
                        // The same team and red flag exclusion as onMarkAllRead, but without a
                        // loading indicator.
                        int pid = homeViewModel.curFolder.getValue().parentId;
                        if (pid == EnFolderType.TeamBox.getId() || pid == EnFolderType.TeamBox.getId() || fid == EnFolderType.RedFlag.getId()) {
                            return;
                        }
                        // Conversation mode defaults to true.
                        boolean isConversationMode = WMKV.getBoolean("st_conversation", true);
                        presenter.updateAllMessageRead(isConversationMode, fid, new OnNetResultListener<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult baseResult) {

                                // Reloads through timeRefreshList, which keeps the current row
                                // count as the page size.
                                refreshAllMessageList();
                                changeManagerMode(false);
                            }

                            @Override
                            public void onFailure(CustomException e) {
                                // A failure with status custom_empty_message_list also leaves
                                // manager mode.
                                if (e != null && "custom_empty_message_list".equals(e.status)) {
                                    changeManagerMode(false);
                                }
                            }
                        });
                    }
                }
                break;
            case HomeManagerActionEvent.EVENT_MARK_ALL_READ:
                // Same path as the mark-all-read row in the list.
                onMarkAllRead();
                break;
            default:
                break;
        }
        // A move leaves manager mode open until its request answers, and the mark dialog until an
        // item is chosen; every other action closes it here.
        if (homeManagerActionEvent.actionType != HomeManagerActionEvent.EVENT_MOVE_MESSAGE) {
            changeManagerMode(false);
            ((MainActivity) getActivity()).stopReceiveItem();
        }
    }

    /**
     * Dispatches a mark dialog choice by its tag string; unknown tags do nothing.
     */
    private void onMarkDialogItemClicked(DialogBean dialogBean, List<MessageInfo> msgs) {
        // Flagging goes through markAsRedFlag with the tag, and unflagging through
        // markAsUnRedFlag.
        if ("make_unread".equals(dialogBean.tag)) {
            markAsUnread(dialogBean, msgs);
        } else if ("make_read".equals(dialogBean.tag)) {
            markAsRead(dialogBean, msgs);
        } else if ("make_flaged".equals(dialogBean.tag)) {
            markAsRedFlag(dialogBean.tag, msgs);
        } else if ("make_unflaged".equals(dialogBean.tag)) {
            markAsUnRedFlag(dialogBean, msgs);
        } else if ("make_tag".equals(dialogBean.tag)) {
            markAsTag(dialogBean, msgs);
        }
    }

    /**
     * Opens tag selection for the selected messages
     * @param dialogBean
     * @param msgs
     */
    private void markAsTag(DialogBean dialogBean, List<MessageInfo> msgs) {
        // Opens the tag picker with the union of the selected messages' current tags; the picker's
        // result is applied in onActivityResult with request code 110.
        if (msgs==null || msgs.isEmpty()) {
            return;
        }
        // collect the tags the messages already have
        Set<String> tagSet = new HashSet<>();
        // A set removes duplicates: messages tagged [a, b] and [b, c] give a, b, c in set order.
        for (MessageInfo msg : msgs) {
            if (msg.tag == null || msg.tag.isEmpty()) {
                continue;
            }
            for (String name : msg.tag) {
                tagSet.add(name);
            }
        }
        // Copied into an ArrayList because withStringArrayList takes that type.
        ArrayList<String> alreadyTagList = new ArrayList<>(tagSet);

        // The selected ids are cast to ArrayList for the route argument.
        ArrayList<String> ids = (ArrayList<String>) mMessageListAdapter.getSelectIds();
        // Request code 110 is the same one the reader uses; onActivityResult tells them apart only
        // by result code 111 and the tags extra.
        ARouter.getInstance().build("/mail/selectTagActivity")
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .withStringArrayList("tag_list", alreadyTagList)
                .withStringArrayList("msg_ids", ids)
                .navigation(getActivity(), 110, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                        LogUtil.e("dev87", "onFound");
                    }

                    @Override
                    public void onLost(Postcard postcard) {
                        LogUtil.e("dev87", "onLost");
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {
                        LogUtil.e("dev87", "onInterrupt");
                    }

                    @Override
                    public void onArrival(Postcard postcard) {

                        LogUtil.e("dev87", "\u8fd4\u56de\u4e86");
                    }
                });
    }

    /**
     * Clears the red flag on the chosen messages. The id list depends on the mode, as in the other
     * mark methods.
     */
    private void markAsUnRedFlag(DialogBean dialogBean, List<MessageInfo> messageList) {
        List<String> ids = new ArrayList<>();
        // In thread mode each conversation expands to its message ids: two conversations with 3
        // and 2 ids send 5 ids. Conversations without ids add nothing.
        if (isThreadMode()) {
            for (MessageInfo msg : messageList) {
                if (msg.threadMessageIds != null && msg.threadMessageIds.length > 0) {
                    for (String id : msg.threadMessageIds) {
                        ids.add(id);
                    }
                }
            }
        } else {
            // Outside thread mode the adapter's selected ids are sent, not the ids of messageList.
            ids.addAll(mMessageListAdapter.getSelectedIds());
        }
        Map<String, Object> updateParams = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        Map<String, Object> attrsMap = new HashMap<>();
        attrsMap.put("flags", flags);
        // The request body is attrs.flags.flagged = false, with the ids beside attrs.
        flags.put("flagged", false);

        updateParams.put("attrs", attrsMap);
        updateParams.put("ids", ids);
        // The dialog bean's tag tells markSelectMessage how to update the local rows after
        // success.
        markSelectMessage(updateParams, messageList, dialogBean.tag);
    }

    /**
     * Sets or clears the red flag from the tag: make_flaged sets it, make_unflaged clears it, and
     * any other tag sets it.
     */
    private void markAsRedFlag(String tag, List<MessageInfo> messageList) {
        List<String> ids = new ArrayList<>();
        if (isThreadMode()) {
            for (MessageInfo msg : messageList) {
                if (msg.threadMessageIds != null && msg.threadMessageIds.length > 0) {
                    for (String id : msg.threadMessageIds) {
                        ids.add(id);
                    }
                }
            }
        } else {
            ids.addAll(mMessageListAdapter.getSelectedIds());
        }

        Map<String, Object> updateParams = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        Map<String, Object> attrsMap = new HashMap<>();
        attrsMap.put("flags", flags);
        // Manager menu events pass the event's own tag, which reaches the final branch unless it
        // is one of the two dialog tags.
        if ("make_flaged".equals(tag)) {
            flags.put("flagged", true);
        } else if ("make_unflaged".equals(tag)) {
            flags.put("flagged", false);
        } else {
            // red flag from the manager menu
            flags.put("flagged", true);
        }

        updateParams.put("attrs", attrsMap);
        updateParams.put("ids", ids);
        // The same tag drives the local update after success.
        markSelectMessage(updateParams, messageList, tag);
    }
    /**
     * Marks the chosen messages read, with the same thread-mode id expansion as the flag methods.
     */
    private void markAsRead(DialogBean dialogBean, List<MessageInfo> messageList) {
        List<String> ids = new ArrayList<>();
        if (isThreadMode()) {
            for (MessageInfo msg : messageList) {
                if (msg.threadMessageIds != null && msg.threadMessageIds.length > 0) {
                    for (String id : msg.threadMessageIds) {
                        ids.add(id);
                    }
                }
            }
        } else {
            ids.addAll(mMessageListAdapter.getSelectedIds());
        }

        Map<String, Object> updateParams = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        Map<String, Object> attrsMap = new HashMap<>();
        attrsMap.put("flags", flags);
        // The request body is attrs.flags.read = true.
        flags.put("read", true);

        updateParams.put("attrs", attrsMap);
        updateParams.put("ids", ids);
        markSelectMessage(updateParams, messageList, dialogBean.tag);
    }


    /**
     * Marks the chosen messages unread, the mirror of markAsRead.
     */
    private void markAsUnread(DialogBean dialogBean, List<MessageInfo> messageList) {
        List<String> ids = new ArrayList<>();
        if (isThreadMode()) {
            for (MessageInfo msg : messageList) {
                if (msg.threadMessageIds != null && msg.threadMessageIds.length > 0) {
                    for (String id : msg.threadMessageIds) {
                        ids.add(id);
                    }
                }
            }
        } else {
            ids.addAll(mMessageListAdapter.getSelectedIds());
        }

        Map<String, Object> updateParams = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        Map<String, Object> attrsMap = new HashMap<>();
        attrsMap.put("flags", flags);
        // The request body is attrs.flags.read = false.
        flags.put("read", false);

        updateParams.put("attrs", attrsMap);
        updateParams.put("ids", ids);
        markSelectMessage(updateParams, messageList, dialogBean.tag);
    }

    /**
     * Permanent deletion waits for the confirmation dialog; cancelling sends nothing.
     */
    private void deleteMessages(List<String> ids) {
        CustomSimpleDialog simpleDialog = new CustomSimpleDialog(getActivity());
        // The dialog uses a title and a message, both fixed strings.
        simpleDialog.setTitle("\u63d0\u793a")
                .setMessage("\u786e\u5b9a\u8981\u5f7b\u5e95\u5220\u9664\u5417?")
                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                simpleDialog.dismiss();
                realDeleteMessage(ids);
            }

            @Override
            public void onNegtiveClick() {
                simpleDialog.dismiss();
            }
        }).show();
    }

    /**
     * Deletes on the server for the default account; only success removes the rows locally.
     */
    private void realDeleteMessage(List<String> ids) {
        composeMessagePresenter.deleteMessages(AccountStore.getDefaultAccount(), ids, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult o) {
                // Rows are removed by the ids that were sent.
                handleAfterActionDoneLogic(ids);
            }

            @Override
            public void onFailure(CustomException e) {
                // Shows the server's message when one is given, otherwise a fixed fallback text.
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    showToast(e.msg);
                } else {
                    showToast("\u5220\u9664\u5931\u8d25");
                }
            }
        });
    }

    /**
     * Starts the revoke countdown after a delete, but only outside conversation mode; in
     * conversation mode nothing happens here.
     */
    private void revokeDelete() {
        boolean isConversationMode = WMKV.getBoolean("st_conversation", true);
        // outside conversation mode a delete can be revoked during a countdown
        if (!isConversationMode) {
            // Leaves manager mode before the countdown event is posted.
            changeManagerMode(false);
            // alreadyRevoked false marks a fresh countdown for the event's subscriber.
            CountDownTimerEvent event = new CountDownTimerEvent();
            event.alreadyRevoked = false;
            RxBus.get().post(event);
        }
    }

    /**
     * Removes the handled messages from the list
     */
    private void handleAfterActionDoneLogic(List<String> ids) {
        // Removes handled rows from the list. Rows are found by id, so ids no longer in the list
        // are ignored, and nothing is selected yet returns early.
        List<Integer> selectIndex = mMessageListAdapter.getSelectIndex(ids);
        // No matching rows means nothing to remove, and the labels are not touched.
        if (selectIndex == null || selectIndex.isEmpty()) {
            return;
        }
        boolean isAllSelected;
        // Measured before removal: all selected means manager mode ends after multiple rows are
        // removed.
        if (mMessageListAdapter.getSelectCount() == mMessageListAdapter.getTotalCount()) {
            isAllSelected = true;
        } else {
            // Otherwise the view model is told the selection is now 0.
            homeViewModel.dispatchSelectMailData(0, isManagerMode, mMessageListAdapter.getSelectedMessage());
            isAllSelected = false;
        }
        // A single row is removed on its own; the drawer and badge events and the mode exit below
        // run only when several rows are removed.
        if (selectIndex.size() == 1) {
            mMessageListAdapter.remove(selectIndex.get(0).intValue());
        } else {
            // remove from the end so earlier indexes stay valid
            for (int i = selectIndex.size() - 1; i >= 0; i--) {
                // Removing from the highest index down keeps lower indexes valid: for [3, 4, 5], 5
                // goes first, then 4, then 3.
                mMessageListAdapter.remove(selectIndex.get(i).intValue());
            }
            // isSequence with step 1 tests whether the indexes are consecutive, so a single range
            // notification can be sent.
            if (NumberUtil.isSequence(selectIndex, 1)) {
                int firstIndex = selectIndex.get(0).intValue();
                // For [3, 4, 5]: first index 3, count 5 - 3 + 1 = 3. Scattered indexes such as [2,
                // 5] fall back to a full redraw.
                int count = selectIndex.get(selectIndex.size() - 1).intValue() - firstIndex + 1;
                mMessageListAdapter.notifyItemRangeRemoved(selectIndex.get(0).intValue(), count);
            } else {
                mMessageListAdapter.notifyDataSetChanged();
            }
            // Removing a full selection leaves nothing to act on, so manager mode closes.
            if (isAllSelected) {
                changeManagerMode(false);
            }
            // Drawer folder counts and badges are refreshed after a multi-row removal.
            RxBus.get().post(new RefreshDrawerFolderListEvent());
            RxBus.get().post(new RefreshBadgeCountEvent());
        }
        // An emptied list reloads from the top with a page size of 25.
        if (mMessageListAdapter.getTotalCount() == 0) {
            refreshList(false);
        }
        // Runs last so that the labels and the view model reflect the counts after removal.
        handlerSelectedCompletedCount();
    }

    /**
     * Sends a flag update and, on success, patches the local rows for the tag. The request does
     * not depend on the tag.
     */
    private void markSelectMessage(Map<String, Object> params, List<MessageInfo> selectMessageList, String tag) {
        presenter.updateMessageInfos(params, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                // The failure toast shows the exception's message directly.
                showToast(e.msg);
            }

            @Override
            public void onSuccess(BaseResult o) {
                // Nothing to patch locally when no messages were passed.
                if (selectMessageList == null || selectMessageList.isEmpty()) {
                    return;
                }
                // removing the red flag inside the red flag folder removes the messages
                MailFolderResult.FolderBean curFolder = homeViewModel.curFolder.getValue();
                // Clearing the red flag inside the red flag folder removes the rows instead of
                // patching them.
                if (curFolder != null && curFolder.id == EnFolderType.RedFlag.getId() && "make_unflaged".equals(tag)) {
                    // The ids come from the request itself, so they include the expanded thread
                    // ids in thread mode.
                    handleAfterActionDoneLogic((List<String>) params.get("ids"));
                    return;
                }
                for (MessageInfo messageInfo : selectMessageList) {
                    // Rows missing from the list are skipped.
                    int position = mMessageListAdapter.getMessagePosition(messageInfo);
                    if (position == -1) {
                        continue;
                    }
                    // The tag picks which flag changes; the activity hears about red flag changes,
                    // and read changes refresh badges and folder counts.
                    switch (tag) {
                        case "make_unflaged":
                            // The activity is told the new red flag state for each updated row.
                            messageInfo.flags.flagged = false;
                            ((MainActivity) getActivity()).makeAsRedFlag(false);
                            break;
                        case "make_flaged":
                            messageInfo.flags.flagged = true;
                            ((MainActivity) getActivity()).makeAsRedFlag(true);
                            break;
                        case "make_read":
                            // Read and unread updates also post a badge refresh.
                            messageInfo.flags.read = true;
                            RxBus.get().post(new RefreshBadgeCountEvent());
                            // Called inside the loop, once per updated row, so each read change
                            // fetches the folder list again to update the unread count.
                            getAllFolderList();
                            break;
                        case "make_unread":
                            messageInfo.flags.read = false;
                            RxBus.get().post(new RefreshBadgeCountEvent());
                            getAllFolderList();
                            break;
                        default:
                            break;
                    }
                    // Each patched row is redrawn on its own.
                    mMessageListAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Moves or deletes the selected messages
     *
     * @param params
     */
    private void moveSelectMessage(Map<String, Object> params, String name, boolean isDelete) {
        // Sends a folder move. Both outcomes leave manager mode and stop the activity's item menu
        // first.
        presenter.updateMessageInfos(params, new OnNetResultListener<BaseResult>() {
            @Override
            public void onFailure(CustomException e) {
                // A transport failure shows a fixed toast asking to retry.
                changeManagerMode(false);

                ((MainActivity) getActivity()).stopReceiveItem();
                showToast("\u79fb\u52a8\u5931\u8d25,\u8bf7\u91cd\u8bd5");
            }

            @Override
            public void onSuccess(BaseResult o) {
                // Manager mode ends before the result is checked.
                changeManagerMode(false);
                ((MainActivity) getActivity()).stopReceiveItem();
                // Only an ok result removes the rows; a non-ok result shows a generic failure
                // toast.
                if (o != null && o.isOk()) {
                    handleAfterActionDoneLogic((List) params.get("ids"));
                    // Deletes start the revoke countdown and show the toast only in conversation
                    // mode, which has no countdown.
                    if (isDelete) {
                        revokeDelete();
                        // Conversation mode defaults to true.
                        boolean isConversationMode = WMKV.getBoolean("st_conversation", true);
                        if (isConversationMode) {
                            showMessage(name);
                        }
                    } else {
                        showMessage(name);
                    }
                } else {
                    // The server answered but did not report ok.
                    showToast("\u64cd\u4f5c\u5931\u8d25,\u8bf7\u91cd\u8bd5");
                }
            }
        });
    }

    /**
     * Shows the moved toast with the destination name, or nothing when the name is empty.
     */
    private void showMessage(String name) {
        if (!TextUtils.isEmpty(name)) {
            String infoStr = "\u90ae\u4ef6\u5df2\u79fb\u52a8\u5230" + name;
            showToast(infoStr);
        }
    }


    /**
     * Fetches every folder and publishes the fresh unread count of the current one, which fires
     * the unread observer.
     */
    private void getAllFolderList() {
        mainPresenter.getAllFolders(new OnNetResultListener<MailFolderResult>() {
            @Override
            public void onSuccess(MailFolderResult result) {


                // An empty or null folder list changes nothing.
                if (result.var != null && !result.var.isEmpty()) {
                    for (MailFolderResult.FolderBean folderBean : result.var) {
                        // Folders without stats are skipped because they carry no count.
                        if (folderBean == null || folderBean.stats == null) {
                            continue;
                        }

                        // The loop stops at the first folder whose id matches the current folder.
                        if (homeViewModel.curFolder.getValue()!=null && homeViewModel.curFolder.getValue().id == folderBean.id) {
                            homeViewModel.curFolderUnreadCount.setValue(folderBean.stats.unreadMessageCount);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {
            }
        });
    }

    /**
     * Loads a page of the current folder, as threads or as messages, and applies it with the
     * replace, append or set rule that the refresh state selects.
     */
    private void listMessages() {
        // Falls back to the inbox when no folder is set yet.
        int fid = EnFolderType.InBox.getId(); // inbox
        if(helper.mCurFolder!=null){
            fid = helper.mCurFolder.id;
        }
        // Newest first by received date, with tags and totals returned.
        Map<String, Object> params = new HashMap<>();
        params.put("desc", true);
        params.put("fid", fid);

        // The page runs from mStart for mSize rows.
        params.put("start", helper.mStart);
        params.put("limit", helper.mSize);

        params.put("order", "receivedDate");
        params.put("returnTag", true);
        params.put("returnTotal", true);
        // The summary window covers every row up to the page's end: start 25 and size 25 give 50.
        params.put("summaryWindowSize", helper.mStart + helper.mSize);

        // Tag, team and red flag sub-folders are queried by a fids list from helper instead of a
        // single fid.
        if(helper.mCurFolder != null &&(helper.mCurFolder.parentId == EnFolderType.TagBox.getId() || helper.mCurFolder.parentId == EnFolderType.TeamBox.getId())
                || (helper.mCurFolder != null && helper.mCurFolder.parentId == EnFolderType.RedFlag.getId())){
            // these folders are queried by "fids" instead of "fid"
            params.remove("fid");
            // fid is removed, so exactly one of fid and fids is sent.
            params.put("fids", helper.getFidsParams());
        }

        // The shared callback for both request types; mStart is read when the answer arrives, not
        // when the request is sent.
        OnNetResultListener listener = new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // During a pull-to-refresh the page replaces the list, or is appended in manager
                // mode.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(result.var);
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(result.var);
                    }
                    resetPosition();
                } else if (refreshLayout.isLoading()) {
                    // While loading more, the select-all label is reset if all rows were selected
                    // and new rows arrived.
                    refreshLayout.finishLoadMore();
                    int totalSelectCount = mMessageListAdapter.getSelectCount();
                    int messageCount = mMessageListAdapter.getTotalCount();
                    boolean isAllSelected = false;
                    if (totalSelectCount > 0 && totalSelectCount == messageCount) {
                        isAllSelected = true;
                    }

                    // The state changes only when the page has rows, manager mode is on and
                    // everything was selected.
                    boolean needChangeState = false;
                    if (result.var != null && !result.var.isEmpty()) {
                        if (isManagerMode && isAllSelected) {
                            needChangeState = true;
                        }
                    }

                    if (needChangeState) {
                        tvManagerTopAllSelected.setText("\u5168\u9009");
                    }
                    // Load-more pages go through setMessageList.
                    mMessageListAdapter.setMessageList(result.var);
                    resetPosition();
                } else {
                    if (isManagerMode) {
                        mMessageListAdapter.addMessageList(result.var);
                    } else {
                        mMessageListAdapter.clearAndAddMessageList(result.var);
                    }
                    resetPosition();
                }

                // An empty page ends paging.
                if (result.var == null || result.var.isEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Saves the adapter's complete list.
                helper.saveMessageToDB(mContext, mMessageListAdapter.getAllMessageList());

                // With mStart at 0 the deferred messages are inserted at the top of the fresh
                // list.
                if (helper.mStart == 0) {
                    listMessageForDeferHandleCommon();
                }
            }

            @Override
            public void onFailure(CustomException e) {
                // A failure still finishes the indicator and still tries to insert deferred
                // messages on a first page.
                hideLoading();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (helper.mStart == 0) {
                    listMessageForDeferHandleCommon();
                }
            }
        };

        // Thread mode lists threads with mode listid; otherwise messages are listed through a
        // wrapper around the shared callback.
        if (isThreadMode()) {
            params.put("mode", "listid");
            presenter.listThreads(params, listener);
        } else {
            // The wrapper forwards each outcome to the shared callback before its own
            // deferred-message step.
            presenter.listMessages(params, new OnNetResultListener<MessageListResult>() {
                @Override
                public void onSuccess(MessageListResult result) {
                    listener.onSuccess(result);

                    if (helper.mStart == 0) {
                        listMessageForDeferHandleCommon();
                    }
                }

                @Override
                public void onFailure(CustomException e) {
                    listener.onFailure(e);

                    if (helper.mStart == 0) {
                        listMessageForDeferHandleCommon();
                    }

                }
            });
        }
    }


    /**
     * Redraws the whole list; it does not change the scroll position.
     */
    private void resetPosition() {
        mMessageListAdapter.notifyDataSetChanged();
    }

    /**
     * Conversation view needs the setting (default true) and a folder that is either a POP folder
     * or of email type 10.
     */
    private boolean isThreadMode() {
        MailFolderResult.FolderBean folderBean = homeViewModel.curFolder.getValue();
        // Conversation mode defaults to true when never stored.
        boolean conversationMode = WMKV.getBoolean("st_conversation", true);
        // && binds tighter than ||, so this reads (non-null && flags && pop) || (non-null && type
        // 10).
        boolean supportConversationNode = folderBean != null && folderBean.flags != null && folderBean.flags.pop
                || (folderBean != null && folderBean.emailType==10);

        // A null folder gives false, so message mode is used before any folder is known.
        return conversationMode && supportConversationNode;
    }

    /**
     * Applies tags returned by the tag picker to the listed rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 110 with result 111 is handled, and then the list is redrawn even when no
        // data came back.
        if (requestCode == 110 && resultCode == 111 && mMessageListAdapter != null){
            if (data != null){
                // A missing ids extra becomes an empty list.
                List<String> ids = data.getStringArrayListExtra("ids");
                if (ids == null) {
                    ids = new ArrayList<>();
                }
                // The tags extra may be null, and it is passed to setTag as is.
                ArrayList<String> alreadyTags = data.getStringArrayListExtra("tags");
                // Both branches run the same loop; with an empty id list no row is changed.
                if (ids==null || ids.isEmpty()){
                    for (String id : ids) {
                        MessageInfo messageInfo = mMessageListAdapter.getMessageById(id);
                        if (messageInfo !=null){
                            messageInfo.setTag(alreadyTags);
                        }
                    }
                }else {
                    for (String id : ids) {
                        MessageInfo messageInfo = mMessageListAdapter.getMessageById(id);
                        if (messageInfo !=null){
                            messageInfo.setTag(alreadyTags);
                        }
                    }
                }
            }
            // One full redraw after all tags are set.
            mMessageListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the active tab again returns to the top and starts a refresh.
     */
    @Override
    public void onTabClick(BaseFragment baseFragment, int position) {
        // Jumps to row 0 without animation.
        recyclerView.scrollToPosition(0);
        // autoRefresh shows the spinner and calls onRefresh, which reloads with a page size of 25
        // when online and not in manager mode.
        refreshLayout.autoRefresh();
    }
}
