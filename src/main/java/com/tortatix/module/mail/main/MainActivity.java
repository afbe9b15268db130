/*
 * Runs the app's main screen: a bottom tab bar that switches among four fragments created on first
 * use, a left drawer listing the folders of every account, and a bottom action strip whose state
 * follows the selection data in HomeViewModel. Taps in the bars and the drawer become RxBus events
 * or view-model updates that the fragments consume. @Subscribe handlers react to events posted
 * elsewhere, such as skin changes, the revoke-send countdown, floating send-status windows and
 * re-login prompts. Each resume reloads account data through MainPresenter in a callback chain:
 * tags first, then folders, then team info, signatures and the discovery count. Folders are first
 * shown from the local database and are written back after each successful fetch.
 */
package com.tortatix.module.mail.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.lzf.easyfloat.EasyFloat;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.badge.BadgeClient;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.config.FolderConfig;
import com.tortatix.lib.base.config.PushConfig;
import com.tortatix.lib.base.dialog.ApkUpdateDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.event.ChangeAccountAndSkinEvent;
import com.tortatix.lib.base.event.ChangeDiscoveryLabelEvent;
import com.tortatix.lib.base.event.ChangeFolderInboxEvent;
import com.tortatix.lib.base.event.ChangeSkinEvent;
import com.tortatix.lib.base.event.ClosePageEvent;
import com.tortatix.lib.base.event.CountDownTimerEvent;
import com.tortatix.lib.base.event.DrawerLayoutOpenEvent;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.HideDialogEvent;
import com.tortatix.lib.base.event.HomeManagerActionEvent;
import com.tortatix.lib.base.event.HomeManagerActionEvent2;
import com.tortatix.lib.base.event.MaskLayerClickEvent;
import com.tortatix.lib.base.event.MaskLayerCloseEvent;
import com.tortatix.lib.base.event.MaskLayerOpenEvent;
import com.tortatix.lib.base.event.ReLoginEvent;
import com.tortatix.lib.base.event.RecordLogEvent;
import com.tortatix.lib.base.event.RefreshBadgeCountEvent;
import com.tortatix.lib.base.event.RefreshDrawerFolderListEvent;
import com.tortatix.lib.base.event.RevokeEvent;
import com.tortatix.lib.base.event.ShowTaskTipsEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ActivityStack;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.common.PushMsg;
import com.tortatix.lib.base.model.mail.DiscoveryStatusResult;
import com.tortatix.lib.base.model.mail.MailFolderResult;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageTagListResult;
import com.tortatix.lib.base.model.mail.POPAccountResult;
import com.tortatix.lib.base.model.team.TeamInfoResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.VersionResult;
import com.tortatix.lib.base.push.WMPush;
import com.tortatix.lib.base.safe.RiskManager;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.ui.BaseFragment;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.SizeUtil;
import com.tortatix.lib.base.util.SoundPoolHelper;
import com.tortatix.lib.base.util.StatusBarUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.util.netstate.NetWorkMonitor;
import com.tortatix.lib.base.util.netstate.NetWorkMonitorManager;
import com.tortatix.lib.base.util.netstate.NetWorkState;
import com.tortatix.lib.base.viewmodel.HomeViewModel;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.widget.TabBar;
import com.tortatix.lib.base.widget.TeamItemView;
import com.tortatix.lib.base.widget.adview.AdBannerView;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.FolderEntity;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.accounts.helper.AccountPresenter;
import com.tortatix.module.mail.backend.MailBackend;
import com.tortatix.module.mail.receive.ReceiveMessageHelper;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    /**
     * Used only to build the folder-id parameter for the discovery count request in
     * getDiscoveryCount.
     */
    ReceiveMessageHelper helper = new ReceiveMessageHelper();

    /**
     * Passed as the parameter map to every analytics upload in this class; nothing here puts
     * entries into it.
     */
    private HashMap<String, String> map = new HashMap<>();

    private RelativeLayout rlRoot;
    private DrawerLayout drawerLayout;
    private LinearLayout llPersonInfoContainer;
    private AvatarView avatarView;
    private TextView tvUserName, tvUserMail;
    private TeamItemView teamItemView;
    private ImageView ivCrown;
    private ImageView ivSetting;

    /**
     * Drawer list bound to mFolderAdapter in initDrawerFolders; the adapter's list is replaced
     * after each folder fetch.
     */
    private RecyclerView folderListView;

    //底部的TabBar
    private TabBar tbTabBar;
    //邮件管理操作条
    private LinearLayout llManagerBar;
    //邮件管理，上的三个动作
    private TextView tvManagerBarMark, tvManagerBarDelete, tvManagerBarMove, mRevoke;
    //侧边栏文件夹列表
    private FolderTreeAdapter mFolderAdapter;
    //底部Tab对应的Fragment
    private Map<String, BaseFragment> fragmentMap = new HashMap<>();
    //当前选中的Tab
    private TabBar.MenuTab mTab, currentTab;

    //网络请求Presenter
    private MainPresenter presenter;
    /**
     * Sends the session heartbeat in onResume; push-device registration goes through the inherited
     * mCommonPresenter instead.
     */
    private CommonPresenter commonPresenter;
    private AccountPresenter accountPresenter;

    //侧边栏的标签文件夹
    private MailFolderResult.FolderBean mTagFolder;
    //首页的视图模型
    private HomeViewModel homeViewModel;
    //阻塞View
    private FrameLayout flMenBan;

    /**
     * Tab index from the launching intent, -1 when absent; initView maps 0 to 3 onto tabs and
     * treats every other value as the mail tab.
     */
    private int mCurIndex = -1;
    /**
     * Status bar colours cached by setStatusColor; setCurrentTab and changeStatusColor read them,
     * so the cache must be refreshed first after a skin change.
     */
    private int mailColor;
    private int mineColor;
    /**
     * Buttons of the bottom action strip (rlReceiveItem) used while mails are being managed; bound
     * in initReceiveBlockView.
     */
    private LinearLayout ll_mark_read, ll_mark_red_flag, ll_delete, ll_move, ll_more;
    private ImageView iv_read, iv_red_flag, iv_delete, iv_move, iv_more;
    private TextView tv_red_flag_text, tv_read_text, tv_delete_text, tv_move_text, tv_more_text;
    private RelativeLayout rlReceiveItem;
    private RelativeLayout mRevokeRoot;
    /**
     * Five-second countdown for the revoke-send panel; a fresh instance is created for every new
     * countdown because a cancelled one is replaced, not reused.
     */
    private CountDownTimer timer;
    private boolean isTiming = false;
    private IWBAPI mWBAPI;

    /**
     * Holds the pool for the send-success sound; it is replaced on each play and released in
     * onDestroy.
     */
    private SoundPoolHelper soundPoolHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.mail_activity_main_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mCurIndex = intent.getIntExtra("k_index_tab", -1);

        // All three presenters share the base class's mCompositeSubscription for their requests.
        commonPresenter = new CommonPresenter(mCompositeSubscription);
        accountPresenter = new AccountPresenter(mCompositeSubscription);
        presenter = new MainPresenter(mCompositeSubscription, mContext);
        mFolderAdapter = new FolderTreeAdapter();

        // Activity-scoped ViewModel; fragments get this same instance only when they request it
        // with the activity as owner.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // Reacts to each change in the mail selection: it locks the drawer in management mode and
        // sets up the action strip and the manager-bar buttons for the selected count.
        homeViewModel.selectMailData.observe(this, data -> {
            boolean isManagerMode = data.isManagerMode;
            //管理模式下锁定侧边栏
            int drawerLayoutMode = isManagerMode ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;
            drawerLayout.setDrawerLockMode(drawerLayoutMode);

            // Tag folders are fetched again on every selection change, so the drawer's tag section
            // stays in step after tags are edited.
            getMessageTagList();
            if (!isManagerMode) {
                tbTabBar.setVisibility(View.VISIBLE);
                llManagerBar.setVisibility(View.GONE);
                return;
            }
            // In management mode both the tab bar and llManagerBar are hidden; the enabled state
            // of the bottom action strip is what changes with the selection.
            tbTabBar.setVisibility(View.GONE);
            llManagerBar.setVisibility(View.GONE);
            int mainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
            int mainColorAlpha = ChangeSkinManager.getInstance().getCurrentSkinThemeAlphaMainColor();
            // With at least one mail selected, delete and move are enabled and the mark button
            // offers to mark the selection. With none selected, it becomes mark-all-read.
            if (data.selectMailCount > 0) {
                makeDisableEnable(true);

                //全标已读变成标记邮件
                tvManagerBarDelete.setEnabled(true);
                tvManagerBarMove.setEnabled(true);

                tvManagerBarDelete.setTextColor(Color.parseColor("#EA3323"));
                tvManagerBarMove.setTextColor(mainColor);

                tvManagerBarMark.setText("标记邮件");
                tvManagerBarMark.setEnabled(true);
                tvManagerBarMark.setTextColor(mainColor);
            } else {
                makeDisableEnable(false);

                tvManagerBarDelete.setEnabled(false);
                tvManagerBarMove.setEnabled(false);

                // Same red as the enabled delete text, with alpha 0x4C (about 30% opacity) to show
                // the disabled state.
                tvManagerBarDelete.setTextColor(Color.parseColor("#4cEA3323"));
                tvManagerBarMove.setTextColor(mainColorAlpha);

                tvManagerBarMark.setText("全标已读");
                // Mark-all-read is disabled inside team and tag subfolders and in the red-flag
                // folder. With no current folder it stays enabled.
                MailFolderResult.FolderBean curFolder = homeViewModel.curFolder.getValue();
                if (curFolder != null) {
                    if (curFolder.parentId == EnFolderType.TeamBox.getId() || curFolder.parentId == EnFolderType.TagBox.getId() || curFolder.id == EnFolderType.RedFlag.getId()) {
                        tvManagerBarMark.setEnabled(false);
                        tvManagerBarMark.setTextColor(mainColorAlpha);
                    } else {
                        tvManagerBarMark.setEnabled(true);
                        tvManagerBarMark.setTextColor(mainColor);
                    }
                } else {
                    tvManagerBarMark.setEnabled(true);
                    tvManagerBarMark.setTextColor(mainColor);
                }
            }
        });
        // The delete button switches to its permanent-delete label only while the Deleted folder
        // is current. The adapter then redraws so the drawer highlights the new folder.
        homeViewModel.curFolder.observe(this, curFolder -> {
            if (curFolder.id == EnFolderType.Deleted.getId()) {
                tvManagerBarDelete.setText("彻底删除");
            } else {
                tvManagerBarDelete.setText("删除");
            }
            mFolderAdapter.setCurFolder(curFolder);
            mFolderAdapter.notifyDataSetChanged();
        });
        // Keeps the adapter's parent highlight in step with the drawer click handler, which sets
        // curParentFolder to the parent of the chosen folder, or null.
        homeViewModel.curParentFolder.observe(this, new
                Observer<MailFolderResult.FolderBean>() {
                    @Override
                    public void onChanged(MailFolderResult.FolderBean curParentFolder) {
                        mFolderAdapter.setCurParentFolder(curParentFolder);
                        mFolderAdapter.notifyDataSetChanged();
                    }
                });
        // checkUpdate sets the inherited hasCheckedUpdate flag, so repeated calls do nothing while
        // the flag stays set.
        checkUpdate();
        //获取所有账户的文件夹
        presenter.getAllFoldersWithAllAccount();
        presenter.listTagsWithAllAccounts(mContext);
        // The social SDK is registered before afterInitPermission, which starts push and the other
        // SDKs.
        initWbSdk();
        // Runs here without waiting for any grant, and runs again when the permission request with
        // code 500 returns.
        afterInitPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Result of request 500 re-runs push start, analytics login and skin report, and risk
            // SDK init; each of those may therefore run twice.
            case 500:
                afterInitPermission();
                break;
        }
    }

    /**
     * Groups the services started after permissions, in the order push, analytics identity,
     * analytics skin, risk control.
     */
    private void afterInitPermission() {
        startPushService();
        updateDfgaPlatFormUid();
        updateDfgaPlatFormSkin();
        initRiskSDK();
    }

    private void initRiskSDK() {
        RiskManager.getInstance().init(this);
    }

    private void initWbSdk() {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "redirect.example", "email,direct_messages_read," +
                "direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                "follow_app_official_microblog," + "invitation_write");
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, authInfo);
    }

    /**
     * Reports the current theme as an analytics label chosen from the skin index and the suffix
     * group of the default account's address.
     */
    private void updateDfgaPlatFormSkin() {
        //上报数据平台账户皮肤信息
        HashMap<String, String> skinMap = new HashMap<>();

        // skin = 88_01_皓月白...
        int i = ChangeSkinManager.getInstance().getCurrentSkinThemeIndex();
        Account defaultAccount = AccountStore.getDefaultAccount();
        // Stays empty when there is no default account, which matches no suffix and so reports the
        // first default label.
        String userEmail = "";
        if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
            userEmail = defaultAccount.getUserInfo().getEmail();
        }
        String skin = "88_01_皓月白";
        // Each suffix group maps indexes 2 to 4 (or 2 to 3 for the last group) to its own labels,
        // with a fallback label for other indexes. Example: index 3 with an address in the first
        // group gives the 88_03 label; index 7 in the same group falls back to 88_01.
        if (userEmail.endsWith("88.com") || userEmail.endsWith("corp.example")) {
            if (i == 2) {
                skin = "88_02_星夜紫";
            } else if (i == 3) {
                skin = "88_03_天空蓝";
            } else if (i == 4) {
                skin = "88_04_至臻黑";
            }
        } else if (userEmail.endsWith("111.com") || userEmail.endsWith("111.dev.example")) {
            if (i == 2) {
                skin = "111_02_皓月白";
            } else if (i == 3) {
                skin = "111_03_天空蓝";
            } else if (i == 4) {
                skin = "111_04_至臻黑";
            } else {
                skin = "111_01_橄榄黄";
            }
        } else if (userEmail.endsWith("email.cn") || userEmail.endsWith("email.dev.example")) {
            if (i == 2) {
                skin = "email_02_皓月白";
            } else if (i == 3) {
                skin = "email_03_天空蓝";
            } else {
                skin = "email_01_翡冷翠";
            }
        }
        // The analytics event carries the label under the single key "l".
        skinMap.put("l", skin);
        DfgaPlatform.getInstance().uploadEvent("app_start_theme", skinMap, 1);
    }

    /**
     * Ties analytics to the default account's uid. changeSkinEvent calls this again, so an account
     * switch re-identifies the user.
     */
    private void updateDfgaPlatFormUid() {
        //上报数据平台账户登录统计信息
        if (AccountStore.getDefaultAccount() != null && AccountStore.getDefaultAccount().getUserInfo() != null) {
            String userUid = String.valueOf(AccountStore.getDefaultAccount().getUserInfo().uid);
            DfgaPlatform.getInstance().login(userUid);
        }
    }

    @Override
    protected void initView() {
        rlRoot = findViewById(R.id.rlRoot);
        //撤销发送邮件
        mRevokeRoot = findViewById(R.id.rl_revoke_root);
        mRevoke = findViewById(R.id.tv_revoke);
        drawerLayout = findViewById(R.id.drawerLayout);
        tbTabBar = findViewById(R.id.tbTabBar);
        folderListView = findViewById(R.id.folderListView);
        llManagerBar = findViewById(R.id.llManagerBar);
        //标记已读
        tvManagerBarMark = findViewById(R.id.tvManagerBarMark);
        //删除邮件
        tvManagerBarDelete = findViewById(R.id.tvManagerBarDelete);
        //移动邮件
        tvManagerBarMove = findViewById(R.id.tvManagerBarMove);
        //阻塞View
        flMenBan = findViewById(R.id.flMenBan);
        // Strip buttons are bound before any tab is shown, because setCurrentTab hides
        // rlReceiveItem on non-mail tabs.
        initReceiveBlockView();
        //初始化侧边栏的顶部视图
        initFixedHeaderView();
        if (mCurIndex == 0) {
            mTab = TabBar.MenuTab.MAIL;
        } else if (mCurIndex == 1) {
            mTab = TabBar.MenuTab.FUTURE;
        } else if (mCurIndex == 2) {
            mTab = TabBar.MenuTab.DISCOVERY;
        } else if (mCurIndex == 3) {
            mTab = TabBar.MenuTab.MINE;
        } else {
            mTab = TabBar.MenuTab.MAIL;
        }
        // Colours are cached first because setCurrentTab reads mailColor and mineColor to tint the
        // status bar.
        setStatusColor();
        setCurrentTab(mTab);
        // The tab bar highlight is set to match the fragment that setCurrentTab just showed.
        tbTabBar.selectTab(mTab);
        tbTabBar.setCurrentTab(mTab);

        //获取通讯录和Team信息
        presenter.getContactsData();
        presenter.getTeamCache();

        presenter.getAttrs();
        //添加监听
        initListener();
        // The drawer is filled from the local database first, so it has content before
        // getAllFolderList returns.
        initDrawerFolders();
        //存在未发送成功的邮件时进入写信界面
        checkPending();
        // Ensures timer is non-null before any countdown or hide-dialog event calls cancel on it.
        createTimer();
    }

    /**
     * Binds the bottom action strip shown while managing mails and sends each button to the same
     * actions as the manager bar.
     */
    private void initReceiveBlockView() {
        rlReceiveItem = findViewById(R.id.rl_receive_item);
        ll_mark_read = findViewById(R.id.ll_mark_read);
        ll_mark_red_flag = findViewById(R.id.ll_mark_red_flag);
        ll_delete = findViewById(R.id.ll_delete);
        ll_move = findViewById(R.id.ll_move);
        ll_more = findViewById(R.id.ll_more);
        iv_read = findViewById(R.id.iv_read);
        tv_read_text = findViewById(R.id.tv_read_text);
        iv_red_flag = findViewById(R.id.iv_red_flag);
        tv_red_flag_text = findViewById(R.id.tv_red_flag_text);
        iv_delete = findViewById(R.id.iv_delete);
        tv_delete_text = findViewById(R.id.tv_delete_text);
        iv_move = findViewById(R.id.iv_move);
        tv_move_text = findViewById(R.id.tv_move_text);
        iv_more = findViewById(R.id.iv_more);
        tv_more_text = findViewById(R.id.tv_more_text);

        ll_mark_read.setOnClickListener(view -> onManagerBarMark());
        // Chooses flag or unflag from the label currently shown, so the label set by makeAsRedFlag
        // is what decides the action. The tag string tells the two requests apart for receivers.
        ll_mark_red_flag.setOnClickListener(view -> {
            HomeManagerActionEvent2 event2 = new HomeManagerActionEvent2(HomeManagerActionEvent2.EVENT_MARK_RED_FLAG);
            String text = tv_red_flag_text.getText().toString();
            if ("标为红旗".equals(text)) {
                event2.actionType = HomeManagerActionEvent2.EVENT_MARK_RED_FLAG;
                event2.tag = "make_flaged";
            } else {
                event2.actionType = HomeManagerActionEvent2.EVENT_MARK_UN_RED_FLAG;
                event2.tag = "make_unflaged";
            }
            RxBus.get().post(event2);
        });
        ll_delete.setOnClickListener(view -> onManagerBarDelete());
        ll_move.setOnClickListener(view -> onManagerBarMove());
        // The more button posts the same action 1 event as mark read.
        ll_more.setOnClickListener(view -> onManagerBarMark());
    }

    private void updateRedFlagText(List<MessageInfo> list) {
        if (list == null || list.isEmpty()) {
            tv_red_flag_text.setText("标为红旗");
            iv_red_flag.setImageResource(R.drawable.mark_flag_white);
            return;
        }
        boolean flag = true;
        for (MessageInfo info : list) {
            if (info == null) {
                continue;
            }
            if (info.viewType != 0) {
                continue;
            }
            if (info.flags == null) {
                continue;
            }
            if (!info.flags.flagged) {
                flag = false;
                break;
            }
        }

        if (flag) {
            tv_red_flag_text.setText("取消红旗");
            iv_red_flag.setImageResource(R.drawable.cancel_flag);
        } else {
            tv_red_flag_text.setText("标为红旗");
            iv_red_flag.setImageResource(R.drawable.mark_flag_white);
        }
    }

    /**
     * Enables the flag, delete, move and more buttons with white icons, or disables them with grey
     * icons and #707071 text. The mark-read button is never touched, so it stays usable with an
     * empty selection.
     */
    private void makeDisableEnable(boolean enable) {
        if (enable) {
            ll_mark_red_flag.setEnabled(true);
            ll_delete.setEnabled(true);
            ll_move.setEnabled(true);
            ll_more.setEnabled(true);
            // Enabling always resets the icon to the mark-flag image, while the label keeps
            // whatever makeAsRedFlag last set.
            iv_red_flag.setImageResource(R.drawable.mark_flag_white);
            tv_red_flag_text.setTextColor(Color.parseColor("#ffffff"));
            //删除邮件
            iv_delete.setImageResource(R.drawable.mark_delete_white);
            tv_delete_text.setTextColor(Color.parseColor("#ffffff"));
            //移动邮件
            iv_move.setImageResource(R.drawable.mark_move_white);
            tv_move_text.setTextColor(Color.parseColor("#ffffff"));
            //更多功能
            iv_more.setImageResource(R.drawable.mark_more_white);
            tv_more_text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            iv_red_flag.setImageResource(R.drawable.mark_flag_grey);
            tv_red_flag_text.setTextColor(Color.parseColor("#707071"));
            iv_delete.setImageResource(R.drawable.mark_delete_grey);
            tv_delete_text.setTextColor(Color.parseColor("#707071"));
            iv_move.setImageResource(R.drawable.mark_move_grey);
            tv_move_text.setTextColor(Color.parseColor("#707071"));
            iv_more.setImageResource(R.drawable.mark_more_grey);
            tv_more_text.setTextColor(Color.parseColor("#707071"));
            ll_mark_red_flag.setEnabled(false);
            ll_delete.setEnabled(false);
            ll_move.setEnabled(false);
            ll_more.setEnabled(false);
        }

    }

    /**
     * Public hook for fragments. It updates only the flag label, which the click handler reads to
     * choose flag or unflag; the icon is left unchanged.
     */
    public void makeAsRedFlag(boolean isRedFlag) {
        if (isRedFlag) {
            tv_red_flag_text.setText("取消红旗");
        } else {
            tv_red_flag_text.setText("标为红旗");
        }
    }

    /**
     * 初始化侧边栏的顶部视图
     */
    private void initFixedHeaderView() {
        llPersonInfoContainer = findViewById(R.id.llPersonInfoContainer);
        avatarView = findViewById(R.id.avatarView);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserMail = findViewById(R.id.tvUserMail);
        ivCrown = findViewById(R.id.ivCrown);
        teamItemView = findViewById(R.id.teamItemView);
        ivSetting = findViewById(R.id.ivSetting);
        teamItemView.setOnTeamItemClickListener((id, name, role) -> {
            DfgaPlatform.getInstance().uploadEvent("mail_left_createteam_click", map, 2);
            ARouter.getInstance().build("/user/myTeamActivity").navigation();
        });
        llPersonInfoContainer.setOnClickListener(v -> {
            DfgaPlatform.getInstance().uploadEvent("mail_left_profile_click", map, 2);
            ARouter.getInstance().build("/user/profileActivity").navigation();
        });
        ivSetting.setOnClickListener(v -> {
            DfgaPlatform.getInstance().uploadEvent("mail_left_set_click", map, 1);
            ARouter.getInstance().build("/user/settingActivity").navigation();
        });
    }

    /**
     * Refreshes the drawer header from the default account and cached team values. It runs on
     * every resume and at the end of refreshData.
     */
    private void refreshHeaderUi() {
        Account account = AccountStore.getDefaultAccount();
        boolean is111 = account != null && account.getUserInfo() != null && MailUtil.is111Email(account.getUserInfo().getEmail());
        if (is111) {
            // INVISIBLE rather than GONE keeps the team row's space, so the header layout does not
            // shift for addresses that MailUtil.is111Email accepts.
            teamItemView.setVisibility(View.INVISIBLE);
        } else {
            teamItemView.setVisibility(View.VISIBLE);
        }
        int mainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        ChangeSkinManager.getInstance().changeImageColor(mainColor, ivSetting);

        String uid = "";
        String fullName = "";
        String email = "";
        Account defaultAccount = AccountStore.getDefaultAccount();
        if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
            fullName = defaultAccount.getUserInfo().fullName;
            email = defaultAccount.getUserInfo().getEmail();
            uid = defaultAccount.getUserInfo().uid;
        }
        AvatarViewHelper.with(mContext)
                .nameAndEmail(fullName, email)
                .networkIconFromUid(uid)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatarView);

        String name = fullName;
        // Falls back to a name derived from the address when fullName is empty; with no account
        // both are empty.
        if (TextUtils.isEmpty(name)) {
            name = StringUtil.getUserNameFromEmail(email);
        }
        tvUserName.setText(name);
        tvUserMail.setText(email);

        // Values written by updateTeamStatus, so the header shows the last stored team until
        // getTeamInfo succeeds again.
        int teamId = WMKV.getInt("key_team_id");
        String teamName = WMKV.getString("key_team_name");
        int teamRole = WMKV.getInt("key_team_role");
        int teamAuthStatus = WMKV.getInt("key_team_auth_status");
        teamItemView.setIdNameRoleStatus(teamId, teamName, teamRole, teamAuthStatus);

        int accountType = WMKV.getInt("key_account_type", 0);
        //皇冠的显示
        if (accountType == 1 || accountType == 2) {
            ivCrown.setVisibility(View.VISIBLE);
        } else {
            ivCrown.setVisibility(View.GONE);
        }
    }

    /**
     * Countdown of 5000 ms with 1000 ms ticks and no per-tick work. On finish the revoke panel is
     * hidden with the exit animation.
     */
    private void createTimer() {
        timer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mRevokeRoot.setVisibility(View.GONE);
                startAnimation(R.anim.pop_exit_anim);
            }
        };
    }

    /**
     * Plays a view animation on the revoke panel; callers set its visibility before calling this.
     */
    private void startAnimation(int anim_style_res_id) {
        Animation animation = AnimationUtils.loadAnimation(mContext, anim_style_res_id);
        mRevokeRoot.startAnimation(animation);
    }

    /**
     * Re-identifies the analytics user and applies the account's skin. A network refresh runs only
     * when the event asks for it.
     */
    @Subscribe
    public void changeSkinEvent(ChangeSkinEvent event) {
        updateDfgaPlatFormUid();
        ChangeSkinManager.getInstance().changeAccountAndSkin();
        if (event.needRefreshNetwork) {
            refreshData();
        }
    }

    @Subscribe
    public void changeAccountAndSkinEvent(ChangeAccountAndSkinEvent event) {
        // Colours are re-read before changeStatusColor, because it uses the cached mailColor and
        // mineColor.
        setStatusColor();
        changeStatusColor(mTab);
        tbTabBar.changeIconColor();
    }

    /**
     * Shows, restarts or ends the revoke countdown. A revoked send hides the panel at once.
     * Otherwise a visible panel keeps showing and its countdown restarts, or a hidden panel slides
     * in. Example: events at 0 s and 3 s hide the panel at 8 s.
     */
    @Subscribe
    public void countDownTimer(CountDownTimerEvent event) {
        boolean alreadyRevoked = event.alreadyRevoked;
        if (alreadyRevoked) {
            timer.cancel();
            mRevokeRoot.setVisibility(View.GONE);
            startAnimation(R.anim.pop_exit_anim);
        } else {
            if (mRevokeRoot.getVisibility() == View.VISIBLE) {
                //如果倒计时框已经显示，则重置倒计时
                timer.cancel();
            } else {
                mRevokeRoot.setVisibility(View.VISIBLE);
                startAnimation(R.anim.pop_enter_anim);
            }

            // A new timer is built because the old one may have been cancelled; every countdown
            // then starts a full five seconds from this event.
            createTimer();
            timer.start();
        }
    }

    /**
     * Dismisses the revoke panel only when it is showing, so no exit animation plays on a panel
     * that is already hidden.
     */
    @Subscribe
    public void hideDialogEvent(HideDialogEvent event) {
        if (mRevokeRoot.getVisibility() == View.VISIBLE) {
            //如果倒计时框已经显示，则隐藏倒计时
            timer.cancel();
            mRevokeRoot.setVisibility(View.GONE);
            startAnimation(R.anim.pop_exit_anim);
        }
    }

    /**
     * 添加监听
     */
    private void initListener() {
        // Stops the countdown and hides the panel before posting RevokeEvent, so the panel cannot
        // time out while the revoke is being handled elsewhere.
        mRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer != null) {
                    timer.cancel();
                    mRevokeRoot.setVisibility(View.GONE);
                    startAnimation(R.anim.pop_exit_anim);
                }
                RevokeEvent revokeEvent = new RevokeEvent();
                RxBus.get().post(revokeEvent);
            }
        });

        // The drawer can open only on the mail tab; the selection observer in initData also sets
        // the lock mode, and whichever runs last wins.
        tbTabBar.setOnTabItemSelectedListener(tab -> {
            mTab = tab;
            setCurrentTab(tab);
            int drawerLayoutMode = DrawerLayout.LOCK_MODE_UNLOCKED;
            if (tab == TabBar.MenuTab.MAIL) {
                drawerLayoutMode = DrawerLayout.LOCK_MODE_UNLOCKED;
            } else {
                drawerLayoutMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
            }
            drawerLayout.setDrawerLockMode(drawerLayoutMode);
        });

        // Handles a drawer row tap: enforces the 20-account cap for the add-account row, closes
        // the drawer for rows without subfolders, and publishes the chosen folder and its parent
        // to the view model.
        mFolderAdapter.setOnDrawerItemClickListener((data, position) -> {
            if (data.itemType == MailFolderResult.ITEM_ADD_ACCOUNT && AccountStore.getOnlineAccountList().size() >= 20) {
                runOnUiThread(() -> ToastManager.getInstance(mContext).showToast("最多可添加20个帐号哦"));
            } else {
                if (data.subFolderList == null || data.subFolderList.isEmpty()) {
                    drawerLayout.closeDrawer(Gravity.LEFT, true);
                }
                MailFolderResult.FolderBean parentFolder = null;
                // Parent resolution: a top-level row with children is its own parent; a top-level
                // leaf gets null; a child row gets the top-level folder whose id equals its
                // parentId. Example: a child with parentId 5 resolves to the top-level folder with
                // id 5.
                if (data.parentId == -1) {
                    //如果选中的为一级文件夹，如果包含有subfolders则设置为选中父级文件夹
                    if (data.subFolderList != null && !data.subFolderList.isEmpty()) {
                        parentFolder = data;
                    }
                } else {
                    //如果选中的为二级文件夹，则找到其一级父级文件夹
                    List<MailFolderResult.FolderBean> folderList = mFolderAdapter.getFolderList();
                    // Only the top-level list is searched, so a parent that is not top-level
                    // leaves parentFolder null.
                    for (MailFolderResult.FolderBean tempParentFolder : folderList) {
                        if (tempParentFolder.id == data.parentId) {
                            parentFolder = tempParentFolder;
                            break;
                        }
                    }
                }
                // These two setValue calls trigger the curFolder and curParentFolder observers,
                // which update the delete label and the adapter highlight.
                homeViewModel.curFolder.setValue(data);
                homeViewModel.curParentFolder.setValue(parentFolder);
            }
        });

        tvManagerBarMark.setOnClickListener(v -> onManagerBarMark());
        tvManagerBarDelete.setOnClickListener(v -> onManagerBarDelete());
        tvManagerBarMove.setOnClickListener(v -> onManagerBarMove());

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Any floating status window is cleared as soon as the drawer starts to open, so
                // it does not overlap the folder list.
                if (slideOffset > 0) {
                    WindowUtils.clearAllWindow(MainActivity.this);
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The adapter updates its waiting folder when the drawer opens, so it shows
                // current content.
                mFolderAdapter.updateWaitFolder();
                mFolderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                LogUtil.e("zh54", "onDrawerClosed");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                LogUtil.e("zh54","onDrawerStateChanged newState=" + newState);
            }
        });

        // The mask only forwards taps as an event; the receiver decides whether to close whatever
        // the mask covers.
        flMenBan.setOnClickListener(v -> {
            MaskLayerClickEvent event = new MaskLayerClickEvent();
            RxBus.get().post(event);
        });
    }

    /**
     * Converts stored folder entities into the adapter's folder tree, using -1 for the top-level
     * parent as the click handler expects. It starts collapsed.
     */
    private void initDrawerFolders() {
        List<FolderEntity> queryFolderList = LocalDBStore.getFolders();
        List<MailFolderResult.FolderBean> folderList = MailBackend.transformFoldersForBean(-1, queryFolderList);
        MailBackend.addFolderSelectedResource(folderList);
        mFolderAdapter.setFolderList(folderList);
        mFolderAdapter.collapseFolder();
        folderListView.setLayoutManager(new LinearLayoutManager(mContext));
        folderListView.setAdapter(mFolderAdapter);
    }

    /**
     * 邮件管理，移动邮件动作
     */
    private void onManagerBarMove() {
        LogUtil.d(LOG_TAG, "移动邮件");
        HomeManagerActionEvent actionEvent = new HomeManagerActionEvent(HomeManagerActionEvent.EVENT_MOVE_MESSAGE);
        RxBus.get().post(actionEvent);
    }

    /**
     * 邮件管理，删除邮件动作
     */
    private void onManagerBarDelete() {
        LogUtil.d(LOG_TAG, "删除邮件");
        HomeManagerActionEvent actionEvent = new HomeManagerActionEvent(HomeManagerActionEvent.EVENT_DELETE_MESSAGE);
        RxBus.get().post(actionEvent);
    }

    /**
     * 邮件管理，标记已读动作
     */
    private void onManagerBarMark() {
        LogUtil.d(LOG_TAG, "全标已读");
        HomeManagerActionEvent actionEvent = new HomeManagerActionEvent(HomeManagerActionEvent.EVENT_MARK_MESSAGE);
        RxBus.get().post(actionEvent);
    }

    @Override
    protected void onStop() {
        drawerLayout.closeDrawer(Gravity.LEFT, true);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getMessageTagList();
        LogUtil.e("zh99", "onRestart...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        setStatusColor();
        changeStatusColor(mTab);
        tbTabBar.changeIconColor();
        cleanAllFloatView();
        commonPresenter.heartBeatSsid(null);
        refreshHeaderUi();
    }

    /**
     * Dismisses EasyFloat windows five seconds later on the main thread; any error from that call
     * is ignored.
     */
    private void cleanAllFloatView() {
        Observable.just("").delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> EasyFloat.dismiss(MainActivity.this), throwable -> {

                });
    }


    /**
     * Does nothing unless at least one account is online; then it re-registers push, reloads POP
     * accounts, tags, team info, pending push routing, badge, ads, meta info and calendar data.
     */
    private void refreshData() {
        List<Account> onlineAccountList = AccountStore.getOnlineAccountList();
        if (onlineAccountList != null && onlineAccountList.size() > 0) {
            //更新push账户
            refreshPushAccount();
            //刷新Pop账户列表
            getPOPAccounts();
            getMessageTagList();
            getTeamInfo();
            //打开推送消息
            openPushMessage();
            getAllUnReadCount();
            //广告位位置请求
            refreshADInfo();
            presenter.getMetaInfo(null);
            //日程管理用
            getUserCalendarData();
            //刷新侧边栏头部
            refreshHeaderUi();
        }
    }

    /**
     * Registers the default account for push with type 2 and then type 1, as startPushService does
     * after init.
     */
    private void refreshPushAccount() {
        Account defaultAccount = AccountStore.getDefaultAccount();
        mCommonPresenter.pushDevice(defaultAccount, 2);
        mCommonPresenter.pushDevice(defaultAccount, 1);
    }

    /**
     * Push registration runs in the init callback, so registration follows the push SDK setup.
     */
    private void startPushService() {
        WMPush.init(this, () -> {
            Account defaultAccount = AccountStore.getDefaultAccount();
            mCommonPresenter.pushDevice(defaultAccount, 2);
            mCommonPresenter.pushDevice(defaultAccount, 1);
        });
    }


    /**
     * 广告位位置请求
     */
    private void refreshADInfo() {
        View findViewById = findViewById(R.id.sidebar_adview);
        if (findViewById instanceof AdBannerView) {
            AdBannerView adBannerView = (AdBannerView) findViewById;
            adBannerView.requestData(false);
        }
    }

    /**
     * Loads calendar groups, stores them on the default account captured at call time, then
     * requests every event for those group ids over a fixed time range.
     */
    private void getUserCalendarData() {
        Account account = AccountStore.getDefaultAccount();
        //日历组
        presenter.getCalendarGroups(new OnNetResultListener<CalendarListResult>() {
            @Override
            public void onSuccess(CalendarListResult bean) {
                if (bean == null || !bean.isOk()) {
                    return;
                }
                List<CalendarListResult.CalendarInfo> calendarInfos = bean.getVar();
                account.getUserCalendar().updateGroupList(calendarInfos);
                List<Long> calendarIds = new ArrayList<>();
                for (CalendarListResult.CalendarInfo calendarInfo : calendarInfos) {
                    calendarIds.add(calendarInfo.id);
                }
                // No groups means no event request, so the event list is not replaced.
                if (calendarIds.isEmpty()) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // Ids are sent as an array, not as the list itself.
                params.put("calendarIds", calendarIds.toArray());
                params.put("dtstart", 63043200000l);
                params.put("dtend", 2114265600000l);

                //获取所有日程事件
                OnNetResultListener<EventListResult> eventlistener = new OnNetResultListener<EventListResult>() {
                    @Override
                    public void onSuccess(EventListResult bean) {
                        if (bean == null || !bean.isOk()) {
                            return;
                        }
                        account.getUserCalendar().updateAllEvents(bean.var);
                    }
                };
                presenter.getCalendarEvents(params, eventlistener);
            }
        });
    }

    /**
     * Caches the two status colours from the current skin; callers must run this before
     * changeStatusColor or setCurrentTab so the cache matches the skin.
     */
    private void setStatusColor() {
        mineColor = ChangeSkinManager.getInstance().getMineFragmentStatusColor();
        mailColor = ChangeSkinManager.getInstance().getStatusColor();
    }

    /**
     * Shows the action strip: it fades in, its bottom margin animates from its current value to
     * 100 px, and the tab bar slides down by its own height, all together. The caller's listener
     * is added first, and the strip becomes visible when the set starts.
     */
    public void startReceiveItem(Animator.AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlReceiveItem, "alpha", 0f, 1f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlReceiveItem.getLayoutParams();
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofFloat(layoutParams.bottomMargin, 100);
        bottomMarginAnimator.setDuration(300);
        bottomMarginAnimator.addUpdateListener(animation -> {
            // The animated value is a boxed Float; it is unboxed and truncated to int pixels
            // before the layout params are reapplied.
            layoutParams.bottomMargin = (int) (float) (Float) animation.getAnimatedValue();
            rlReceiveItem.setLayoutParams(layoutParams);
        });

        final ObjectAnimator objectAnimatorTbTabBar = ObjectAnimator.ofFloat(tbTabBar, "translationY",
                tbTabBar.getTranslationY(), tbTabBar.getHeight()).setDuration(300);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, bottomMarginAnimator, objectAnimatorTbTabBar);
        set.addListener(listener);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rlReceiveItem.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();

    }

    /**
     * Reverses startReceiveItem. The margin animates from 100 to 0 and the tab bar returns to
     * translation 0. The strip is set GONE only when the set ends, so it stays visible while
     * fading out.
     */
    public void stopReceiveItem() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rlReceiveItem, "alpha", 1f, 0f);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlReceiveItem.getLayoutParams();
        ValueAnimator bottomMarginAnimator = ValueAnimator.ofFloat(100, 0);
        bottomMarginAnimator.setDuration(300);
        bottomMarginAnimator.addUpdateListener(animation -> {
            layoutParams.bottomMargin = (int) (float) (Float) animation.getAnimatedValue();
            rlReceiveItem.setLayoutParams(layoutParams);
        });

        final ObjectAnimator objectAnimatorTbTabBar = ObjectAnimator.ofFloat(tbTabBar, "translationY",
                tbTabBar.getTranslationY(), 0);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, bottomMarginAnimator, objectAnimatorTbTabBar);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rlReceiveItem.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        WMPush.destroy();
        super.onDestroy();
        NetWorkMonitorManager.getInstance().unregister(this);
        if (soundPoolHelper != null) {
            soundPoolHelper.release();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NetWorkMonitorManager.getInstance().register(this);
    }

    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        LogUtil.i("TAG", "onNetWorkStateChange >>> :" + netWorkState.name());
        WindowUtils.clearAllWindow(MainActivity.this);
    }

    @Subscribe
    public void openMenBanEvent(MaskLayerOpenEvent event) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flMenBan.getLayoutParams();
        layoutParams.height = rlRoot.getHeight() - SizeUtil.dip2px(mContext, 168);
        flMenBan.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void closeMenBanEvent(MaskLayerCloseEvent event) {
        flMenBan.setVisibility(View.GONE);
    }

    @Subscribe
    public void showFloatWindow(FloatWindowEvent event) {
        // Floating windows appear only after launchCompose has set fromPage to 101; other origins
        // ignore these events.
        if (WindowUtils.fromPage != 101) {
            return;
        }
        switch (event.type) {
            case FloatWindowEvent.STATUS_SENDING:
                WindowUtils.addSendingWindow(this);
                break;
            case FloatWindowEvent.STATUS_SUCCESS:
                WindowUtils.addSuccessWindow(this);
                // The success sound plays only when SoundPoolHelper.isNormalModel allows it.
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this);
                }
                break;
            case FloatWindowEvent.STATUS_FAIL:
                WindowUtils.addFailWindow(this);
                break;
            case FloatWindowEvent.STATUS_SAVING_DRAFT: {
                // The last argument tells a draft save (1) from a draft edit (2), which share the
                // same window.
                WindowUtils.addSavingDraftWindow(this, event.id, 1);
                break;
            }
            case FloatWindowEvent.STATUS_SAVING_SUCCESS: {
                WindowUtils.addSaveDraftSuccessWindow(this, event.id);
                break;
            }
            case FloatWindowEvent.STATUS_SAVING_FAIL: {
                WindowUtils.addSaveDraftFailWindow(this);
                break;
            }
            case FloatWindowEvent.STATUS_EDITING_DRAFT: {
                WindowUtils.addSavingDraftWindow(this, event.id, 2);
                break;
            }
        }
    }

    /**
     * Releases any earlier pool, then builds one that loads the send sound and plays it once
     * loading completes. Loading is asynchronous, so play happens in the callback. Exceptions are
     * printed and swallowed.
     */
    private void playSound(Activity activity) {
        try {
            if (soundPoolHelper != null) {
                soundPoolHelper.release();
            }
            soundPoolHelper = new SoundPoolHelper(4, 3).setRingtoneType(4)
                    .load(activity, "send", com.tortatix.lib.base.R.raw.send)
                    .setOnCompleteListener(new SoundPoolHelper.OnCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            soundPoolHelper.play("send", false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void closePage(ClosePageEvent event) {
        finish();
    }

    @Subscribe
    public void showTaskTips(ShowTaskTipsEvent event) {
        // Uses the application context, so the toast is not tied to this activity's window.
        ToastManager.getInstance(getApplicationContext()).showToast(event.taskTips);
    }

    /**
     * 收件箱的侧边栏按钮点击了
     */
    @Subscribe
    public void openDrawerLayoutEvent(DrawerLayoutOpenEvent event) {
        DfgaPlatform.getInstance().uploadEvent("mail_left_click", map, 2);
        if (mFolderAdapter != null) {
            mFolderAdapter.notifyDataSetChanged();
        }
        drawerLayout.openDrawer(Gravity.LEFT, true);
    }

    @Subscribe
    public void refreshAllFolders(RefreshDrawerFolderListEvent event) {
        getMessageTagList();
    }

    @Subscribe
    public void refreshBadgeCount(RefreshBadgeCountEvent event) {
        getAllUnReadCount();
    }

    @Subscribe
    public void reLogin(ReLoginEvent event) {
        Activity activity = ActivityStack.getTop();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (!baseActivity.isFinishing()) {
                baseActivity.showInvalidTokenDialog(event.account);
            }
        }
    }

    @Subscribe
    public void recordLog(RecordLogEvent event) {
        try {
            Map<String, Object> params = new HashMap<>();
            Account account = event.account;
            String requestUrl = event.requestUrl;

            params.put("code", event.errorCode);
            params.put("requestUrl", requestUrl);
            if (account != null) {
                if (account.getUserInfo() != null) {
                    params.put("userEmail", account.getUserInfo().getEmail());
                    params.put("userUid", account.getUserInfo().uid);
                    params.put("userSid", account.getUserInfo().sid);
                }
                if (account.userSession != null) {
                    params.put("cookieSid", account.userSession.getSid());
                    params.put("cookieSsid", account.userSession.getSsid());
                    params.put("cookieCoremail", account.userSession.coremail);
                }
                presenter.recordLogs(account, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void changeFolderInbox(ChangeFolderInboxEvent event) {
        if (homeViewModel.curFolder == null || homeViewModel.curFolder.getValue() == null) {
            return;
        }
        MailFolderResult.FolderBean curFolder = homeViewModel.curFolder.getValue();
        if (curFolder.parentId == EnFolderType.OtherBox.getId() && curFolder.id == event.id) {
            List<MailFolderResult.FolderBean> folderList = mFolderAdapter.getFolderList();
            if (folderList == null) {
                return;
            }
            for (MailFolderResult.FolderBean folder : folderList) {
                if (folder == null) {
                    continue;
                }
                if (folder.id == EnFolderType.InBox.getId()) {
                    homeViewModel.curFolder.setValue(folder);
                    break;
                }
            }
        }
    }

    /**
     * 存在未发送成功的邮件时再次进入写信界面
     */
    private void checkPending() {
        String toEmail = WMKV.getString("kv_user_email");
        List<MessageFailEntity> messageFailList = MessageFailStore.getMessageListByErrorCode("LOCAL_ERROR", toEmail);
        if (messageFailList != null && !messageFailList.isEmpty()) {
            MessageFailEntity messageFail = messageFailList.get(0);
            launchCompose(messageFail);
        }
    }

    /**
     * 不同的发件类型跳转到不同的界面
     *
     * @param messageFail 发件的数据库数据
     */
    private void launchCompose(MessageFailEntity messageFail) {
        WindowUtils.fromPage = 101;
        int pendingType = messageFail.getType();
        if (pendingType == 100) {
            String messageContent = messageFail.getContent();
            ARouter.getInstance().build("/mail/composeMessageActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", messageFail.getId())
                    .withString("msg_pending_content", messageContent)
                    .withString("msg_title", "写邮件")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).navigation();
        } else if (pendingType == 200) {
            String messageContent = messageFail.getContent();
            ARouter.getInstance().build("/cooperate/cooperateWeeklyReportActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", messageFail.getId())
                    .withInt("msg_pending_type", messageFail.getType())
                    .withString("msg_pending_content", messageContent)
                    .withString("msg_title", "写周报")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).navigation();
        } else if (pendingType == 300) {
            String messageContent = messageFail.getContent();
            ARouter.getInstance().build("/cooperate/cooperateTaskActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", messageFail.getId())
                    .withInt("msg_pending_type", messageFail.getType())
                    .withString("msg_pending_content", messageContent)
                    .withString("msg_title", "写任务")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).navigation();
        } else if (pendingType == 400) {
            String messageContent = messageFail.getContent();
            ARouter.getInstance().build("/cooperate/cooperateCommonApprovalActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", messageFail.getId())
                    .withInt("msg_pending_type", messageFail.getType())
                    .withString("msg_pending_content", messageContent)
                    .withString("msg_title", "发起审批")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).navigation();
        } else if (pendingType == 500) {
            String messageContent = messageFail.getContent();
            ARouter.getInstance().build("/cooperate/cooperateLeaveApprovalActivity")
                    .withString("msg_action", "msg_pending")
                    .withString("msg_pending_id", messageFail.getId())
                    .withInt("msg_pending_type", messageFail.getType())
                    .withString("msg_pending_content", messageContent)
                    .withString("msg_title", "发起请假")
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent).navigation();
        }
    }

    private void getPOPAccounts() {
        // The listener overrides no callback, so this class does not react to the result.
        accountPresenter.getPOPAccounts(new OnNetResultListener<POPAccountResult>() {
        });
    }

    /***
     * 获取所有标签
     */
    private void getMessageTagList() {
        presenter.listTags(new OnNetResultListener<MessageTagListResult>() {
            @Override
            public void onSuccess(MessageTagListResult result) {
                MessageTagManager.getInstance().init(AccountStore.getDefaultEmail(), mContext, result.var);
                mTagFolder = presenter.createTagFolder(MessageTagManager.getInstance().getTagMap(AccountStore.getDefaultEmail()));
                getAllFolderList();
            }

            @Override
            public void onFailure(CustomException e) {
                getAllFolderList();
            }
        });
    }

    /**
     * 获取团队信息，1.更新侧边栏的Team信息，2.同步签名
     */
    private void getTeamInfo() {
        presenter.getTeamInfo(new OnNetResultListener<TeamInfoResult>() {
            @Override
            public void onSuccess(TeamInfoResult result) {
                if (result == null || result.var == null) {
                    setDefaultSignature();
                } else {
                    updateTeamStatus(result);
                    getUserSignatures();
                    getDiscoveryCount();
                    // A teamId of 0 means no team, the same rule updateTeamStatus uses for
                    // key_team_available.
                    boolean hasTeam = result.var.teamId != 0;
                    homeViewModel.hasTeam.setValue(hasTeam);
                    mFolderAdapter.updateHeaderView(result.var.teamName, result.var.teamId, result.var.role, result.var.authStatus);
                    mFolderAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(CustomException e) {
                setDefaultSignature();
            }
        });
    }


    /**
     * Needs team info on the default account; getTeamInfo stores it through updateTeamStatus
     * before calling this. The discovery tab label shows only when the tips text is non-empty.
     */
    private void getDiscoveryCount() {
        if (AccountStore.getDefaultAccount() == null || AccountStore.getDefaultAccount().getTeamInfo() == null) {
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("fids", helper.getDiscoveryFidsParams());
        paramsMap.put("teamId", AccountStore.getDefaultAccount().getTeamInfo().teamId + "");
        presenter.discoveryCount(paramsMap, new OnNetResultListener<DiscoveryStatusResult>() {
            @Override
            public void onFailure(CustomException e) {

            }

            @Override
            public void onSuccess(DiscoveryStatusResult result) {
                if (TextUtils.isEmpty(result.var.teamCooperationTips)) {
                    tbTabBar.showLabel(false);
                } else {
                    tbTabBar.showLabel(true);
                }
            }
        });
    }

    @Subscribe
    public void changeDiscoveryLabelEvent(ChangeDiscoveryLabelEvent event) {
        tbTabBar.showLabel(event.isShow);
    }

    /**
     * Stores on the default account's user info the signature text built for an empty message.
     */
    private void setDefaultSignature() {
        String signature = MessageTextUtils.assembleEmptyMessageWithSignature("");
        AccountStore.getDefaultAccount().getUserInfo().signature = signature;
    }

    private void getUserSignatures() {
        presenter.getUserSignatures();
    }

    /**
     * Saves the team on the account and in WMKV under the keys refreshHeaderUi reads back.
     */
    private void updateTeamStatus(TeamInfoResult result) {
        if (result == null || result.var == null) {
            return;
        }
        AccountStore.getDefaultAccount().setTeamInfo(result.var);
        boolean hasTeam = result.var.teamId == 0 ? false : true;
        WMKV.setBoolean("key_team_available", hasTeam);
        WMKV.setInt("key_team_id", result.var.teamId);
        WMKV.setString("key_team_name", result.var.teamName);
        WMKV.setInt("key_team_role", result.var.role);
        WMKV.setInt("key_team_auth_status", result.var.authStatus);
    }

    /**
     * Fetches all folders and sets the current folder's unread count. It then rebuilds the drawer
     * list with the tag folder and persists it, and continues the chain to getTeamInfo.
     */
    private void getAllFolderList() {
        presenter.getAllFolders(new OnNetResultListener<MailFolderResult>() {
            @Override
            public void onSuccess(MailFolderResult result) {
                if (result.var != null && !result.var.isEmpty()) {
                    //更新当前文件夹的未读数
                    for (MailFolderResult.FolderBean folder : result.var) {
                        if (folder == null) {
                            continue;
                        }
                        if (folder.stats == null) {
                            continue;
                        }
                        // Only the folder matching the current selection updates
                        // curFolderUnreadCount; folders without stats are skipped.
                        if (homeViewModel.curFolder.getValue() != null && homeViewModel.curFolder.getValue().id == folder.id) {
                            homeViewModel.curFolderUnreadCount.setValue(folder.stats.unreadMessageCount);
                        }
                    }
                }

                List<MailFolderResult.FolderBean> folderList = presenter.transformTortaTixMailFolders(result.var, mTagFolder);
                mFolderAdapter.setFolderList(folderList);
                mFolderAdapter.notifyDataSetChanged();

                //当前没有选中文件夹时，默认选中当前账户
                if (homeViewModel.curFolder.getValue() == null) {
                    for (MailFolderResult.FolderBean folder : folderList) {
                        if (folder == null) {
                            continue;
                        }
                        String emailId = AccountStore.getDefaultEmail();
                        if (folder.emailType == 10 && !TextUtils.isEmpty(emailId) && emailId.equals(folder.name)) {
                            homeViewModel.curFolder.setValue(folder);
                            mFolderAdapter.setCurFolder(folder);
                            break;
                        }
                    }
                }

                //更新数据库中的文件夹
                List<FolderEntity> folderEntityList = new ArrayList<>();
                // The entities are built from the adapter's list after the tag folder merge, and
                // stored only if the conversion produced any.
                MailBackend.transformFoldersForEntity(folderEntityList, mFolderAdapter.getFolderList());
                if (!folderEntityList.isEmpty()) {
                    LocalDBStore.updateFolders(folderEntityList);
                }
                getTeamInfo();
            }

            @Override
            public void onFailure(CustomException e) {
                //获取失败时使用默认配置的文件夹列表
                Account defaultAccount = AccountStore.getDefaultAccount();
                String email = "";
                if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
                    email = defaultAccount.getUserInfo().email;
                }
                List<MailFolderResult.FolderBean> fodlerList = FolderConfig.getInstance().getFolderList(email);
                List<MailFolderResult.FolderBean> folderList = presenter.transformTortaTixMailFolders(fodlerList, mTagFolder);
                mFolderAdapter.setFolderList(folderList);
                mFolderAdapter.notifyDataSetChanged();
            }
        });

    }

    private void getAllUnReadCount() {
        // The total unread count becomes the launcher badge for this activity.
        presenter.getAllUnReadCount(unReadCount -> BadgeClient.setBadgeCount(this, MainActivity.class, unReadCount));
    }


    /**
     * Same tab-to-colour mapping as setCurrentTab, used to reapply the status colour after resume
     * or a skin change.
     */
    private void changeStatusColor(TabBar.MenuTab menuTab) {
        if (menuTab == TabBar.MenuTab.MAIL) {
            StatusBarUtil.setStatusBarColor(this, mailColor);
        } else if (menuTab == TabBar.MenuTab.FUTURE) {
            int color = R.color.actionBar_background;
            StatusBarUtil.setStatusBarColor(this, color);
        } else if (menuTab == TabBar.MenuTab.DISCOVERY) {
            StatusBarUtil.setStatusBarColor(this, mailColor);
        } else {
            StatusBarUtil.setStatusBarColor(this, mineColor);
        }
    }


    /**
     * Shows the fragment for a tab and uploads a tab-click event. On a tab's first visit the
     * fragment is created through ARouter, added and cached. Later visits hide the other cached
     * fragments and show it. A repeat tap on the current tab calls onTabClick.
     */
    private void setCurrentTab(TabBar.MenuTab tab) {
        String fragmentName = null;
        if (tab == TabBar.MenuTab.MAIL) {
            StatusBarUtil.setStatusBarColor(this, mailColor);
            DfgaPlatform.getInstance().uploadEvent("receive_mail_click", map, 1);
            fragmentName = "/mail/receiveFragment";
        } else if (tab == TabBar.MenuTab.FUTURE) {
            StatusBarUtil.setStatusBarColor(this, R.color.actionBar_background);
            DfgaPlatform.getInstance().uploadEvent("receive_future_click", map, 1);
            fragmentName = "/sns/futureFragment";
        } else if (tab == TabBar.MenuTab.DISCOVERY) {
            StatusBarUtil.setStatusBarColor(this, mailColor);
            DfgaPlatform.getInstance().uploadEvent("receive_discover_click", map, 1);
            fragmentName = "/discovery/discoveryFragment";
        } else {
            StatusBarUtil.setStatusBarColor(this, mineColor);
            DfgaPlatform.getInstance().uploadEvent("receive_mine_click", map, 1);
            fragmentName = "/user/mineFragment";
        }
        BaseFragment fragment = fragmentMap.get(fragmentName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // currentTab is assigned only in the cached branch. Example: launch on MAIL leaves it
        // null; the next MAIL tap sets it; a third MAIL tap calls onTabClick.
        if (fragment == null) {
            fragment = (BaseFragment) ARouter.getInstance().build(fragmentName).navigation();
            transaction.add(R.id.flFrameLayout, fragment);
            transaction.show(fragment);
            transaction.commit();
            fragmentMap.put(fragmentName, fragment);
            //隐藏其他界面
            for (Fragment value : fragmentMap.values()) {
                if (value != null && value != fragment) {
                    transaction.hide(value);
                }
            }
        } else {
            for (Fragment value : fragmentMap.values()) {
                if (value != null && value != fragment) {
                    transaction.hide(value);
                }
            }
            transaction.show(fragment);
            transaction.commit();
            if (currentTab == tab) {
                fragment.onTabClick(fragment, tab.ordinal());
            }
            currentTab = tab;
        }
        // The action strip belongs to the mail tab, so it is hidden whenever currentTab is
        // anything else, including null.
        if (currentTab != TabBar.MenuTab.MAIL) {
            rlReceiveItem.setVisibility(View.GONE);
        }
    }

    /**
     * 处理推送消息
     */
    private void openPushMessage() {
        if (PushConfig.getPushMessage() != null) {
            if (PushConfig.getPushMessage().type == PushMsg.MESSAGE_TYPE_EVENT && PushConfig.getPushMessage().event != null) {
                ARouter.getInstance().build("/calendar/AgendaDetailActivity")
                        .withSerializable("push_msg", PushConfig.getPushMessage())
                        .navigation();
            } else if (PushConfig.getPushMessage().type == PushMsg.MESSAGE_TYPE_PENDING && PushConfig.getPushMessage().bean != null){
                //协作
                int taskCount = PushConfig.getPushMessage().bean.taskUnReadNums;
                int approvalCount = PushConfig.getPushMessage().bean.approvalUnReadNums;
                ARouter.getInstance().build("/discovery/teamWorkActivity")
                        .withInt("task_count", taskCount)
                        .withInt("approval_count", approvalCount)
                        .withSerializable("push_msg", PushConfig.getPushMessage())
                        .navigation();
            } else {
                //阅读邮件
                ARouter.getInstance().build("/mail/readThreadActivity")
                        .withSerializable("push_msg", PushConfig.getPushMessage())
                        .navigation();
            }
            PushConfig.clearPushMessage();
        }
    }

    /**
     * 检查版本更新
     */
    public void checkUpdate() {
        if (hasCheckedUpdate) {
            return;
        }
        hasCheckedUpdate = true;
        presenter.checkUpdate(mContext, new OnNetResultListener<VersionResult>() {
            @Override
            public void onSuccess(VersionResult bean) {
                if (!bean.isOk()) {
                    //失败不做任何处理
                } else {
                    if (bean.var != null) {
                        if (bean.var.updateType != 0) {
                            //有升级
                            showUpdateDialog(bean.var);
                        } else {
                            //本身就是最新版本，不需要提示什么
                        }
                    } else {
                        //返回的数据有问题，此时也不需要提示
                    }
                }
            }

            @Override
            public void onFailure(CustomException e) {
                //不需要提示
            }
        });
    }

    /**
     * Shows the update dialog from the version data.
     */
    public void showUpdateDialog(VersionResult.VersionBean bean) {
        ApkUpdateDialog apkUpdateDialog = new ApkUpdateDialog(this);
        apkUpdateDialog.setData(bean);
        apkUpdateDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == 111) {
            BaseFragment receiveFragment = fragmentMap.get("/mail/receiveFragment");
            receiveFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
